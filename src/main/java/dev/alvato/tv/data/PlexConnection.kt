/*
 * One candidate server URI, flagged local or relay, with optional address and port.
 */
package dev.alvato.tv.data

data class PlexConnection(
    val uri: String,
    val local: Boolean,
    val relay: Boolean,
    val address: String? = null,
    val port: Int? = null,
)
