/*
 * Holds one stream track as an immutable data class; every field except id and streamType defaults
 * to null or false, so a track can be built from partial data.
 */
package dev.alvato.tv.data

data class StreamTrack(
    val id: String,
    val streamType: Int,
    val codec: String? = null,
    val language: String? = null,
    val languageTag: String? = null,
    val title: String? = null,
    val selected: Boolean = false,
    val default: Boolean = false,
    val forced: Boolean = false,
    val index: Int? = null,
    val channels: Int? = null,
    val displayTitle: String? = null,
    val extendedDisplayTitle: String? = null,
    val languageCode: String? = null,
    val key: String? = null,
)
