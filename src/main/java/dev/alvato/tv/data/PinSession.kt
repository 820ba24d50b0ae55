/*
 * Active PIN login: numeric id, display code and seconds until expiry.
 */
package dev.alvato.tv.data

data class PinSession(
    val id: Long,
    val code: String,
    val expiresInSec: Int = 900,
)
