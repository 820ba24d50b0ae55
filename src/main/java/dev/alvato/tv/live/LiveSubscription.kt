/*
 * Immutable subscription value whose conflict flag defaults to false, with optional channel and
 * summary.
 */
package dev.alvato.tv.live

data class LiveSubscription(
    val id: String,
    val title: String,
    val channel: String? = null,
    val summary: String? = null,
    val conflict: Boolean = false,
)
