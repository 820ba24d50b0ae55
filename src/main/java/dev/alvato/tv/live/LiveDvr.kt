/*
 * Immutable value holding a DVR's identity, optional source details and its channel mappings,
 * which default to empty.
 */
package dev.alvato.tv.live

data class LiveDvr(
    val id: String,
    val title: String,
    val epgIdentifier: String? = null,
    val deviceUri: String? = null,
    val lineup: String? = null,
    val channelMappings: List<LiveChannelMapping> = emptyList(),
)
