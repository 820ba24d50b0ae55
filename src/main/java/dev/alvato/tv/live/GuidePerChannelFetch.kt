package dev.alvato.tv.live

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class GuidePerChannelFetch(
    private val channels: List<LiveChannel>,
    private val repository: LiveTvRepository,
    private val epg: String,
    private val date: String,
    private val now: Long,
    private val endMs: Long,
) {
    /**
     * Channels past the first 24 are absent from the returned map, not mapped to empty lists.
     */
    suspend fun CoroutineScope.invoke(): Map<String, List<LiveProgram>> {
        // Guide grids are fetched for the first 24 channels only.
        return channels
            .take(24)
            .map { channel ->
                async(Dispatchers.IO) {
                    // A channel with none of the three keys gets an empty list without any
                    // request.
                    val gridKey = channel.gridKey ?: channel.channelKey ?: channel.channelIdentifier
                        ?: return@async channel.id to emptyList<LiveProgram>()
                    // Any fetch or parse failure yields an empty list for that channel only; the
                    // other channels are unaffected.
                    val programs = runCatching {
                        val url = repository.pms(
                            "/$epg/grid",
                            mapOf("channelGridKey" to gridKey, "date" to date),
                        )
                        val root = repository.mc(repository.getJson(url))
                        LiveTvRepository.parseGrid(root)
                    }.getOrDefault(emptyList())
                        .map { it.copy(channelId = channel.id) }
                    // Keeps programs overlapping now..endMs with positive length; among duplicates
                    // by start and title, the first kept.
                    val filtered = programs
                        .filter { it.endsAtMs >= now && it.beginsAtMs <= endMs && it.endsAtMs > it.beginsAtMs }
                        .distinctBy { it.beginsAtMs to it.title }
                        .sortedBy { it.beginsAtMs }
                    channel.id to filtered
                }
            }
            .awaitAll()
            .toMap()
    }
}
