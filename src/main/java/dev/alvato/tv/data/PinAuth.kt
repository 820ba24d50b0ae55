/*
 * Result of a PIN check: an optional token and title.
 */
package dev.alvato.tv.data

data class PinAuth(
    val token: String?,
    val title: String?,
)
