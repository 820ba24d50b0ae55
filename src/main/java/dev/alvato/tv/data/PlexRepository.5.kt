package dev.alvato.tv.data

import dev.alvato.tv.diag.DiagLog
import java.util.Locale

class PlexRepository(
    private val product: String,
    private val platform: String,
) {
    var base: String = ""
        private set
    var token: String = ""
        private set

    var onBaseChanged: ((String?, String?, String?, String?) -> Unit)? = null

    suspend fun firstUnwatchedEpisode(sectionId: String, shows: List<PlexItem>): PlexItem? {
        for (show in shows) {
            val episodes = childrenAll(show.id)
            // Prefer an unwatched or partly watched episode, then any unwatched one.
            episodes.firstOrNull { it.viewCount == 0 || it.viewOffset > 10.0 }?.let { return it }
            episodes.firstOrNull { it.viewCount == 0 }?.let { return it }
        }
        // Used only when no show has a matching episode. Returns the first show's first episode,
        // or null when shows or its children are empty.
        return shows.firstOrNull()?.let { childrenAll(it.id).firstOrNull() }
    }

    suspend fun genres(sectionId: String): List<Pair<String, String>> {
        val d = getJson(pms("/library/sections/$sectionId/genre"))
        val directories = JsonUtil.array(mc(d), "Directory")
        return (0 until directories.d.size)
            .map { index ->
                val directory = directories.c(index)
                Pair(directory.o("key", ""), directory.o("title", ""))
            }
            .filter { it.first.isNotBlank() && it.second.isNotBlank() }
    }

    /**
     * Millis → HLS `offset` param: `%.3f` seconds. Part stream and decision
     * errors are only logged.
     */
    suspend fun hlsTranscodeUrl(
        ratingKey: String,
        bitrateKbps: Int,
        resolution: String,
        offsetMs: Long,
        audioStreamId: String?,
        subtitleStreamId: String?,
        mediaIndex: Int,
        sessionId: String,
        partId: String?,
    ): String {
        // Set the chosen streams on the part before building the transcode URL.
        partId?.let { pid ->
            val a = audioStreamId?.takeIf { it.isNotBlank() }
            // A missing or blank subtitle id becomes "0", which the URL below also treats as no
            // subtitles.
            val sub = subtitleStreamId?.takeIf { it.isNotBlank() } ?: "0"
            runCatching { setPartStreams(pid, a, sub) }
                .onFailure { err ->
                    DiagLog.w("subs", "part stream PUT failed before HLS: ${err.javaClass.simpleName}")
                }
        }
        val url = b3.n_2().apply { e(null, "$base/video/:/transcode/universal/start.m3u8") }.b().f().apply {
            a("path", "/library/metadata/$ratingKey")
            a("mediaIndex", mediaIndex.toString())
            a("partIndex", "0")
            a("protocol", "hls")
            a("fastSeek", "1")
            a("directPlay", "0")
            a("directStream", "1")
            a("subtitleSize", "100")
            a("audioBoost", "100")
            a("location", "lan")
            a("maxVideoBitrate", bitrateKbps.toString())
            a("videoResolution", resolution)
            a("videoQuality", "100")
            a("session", sessionId)
            a("X-Plex-Platform", platform)
            a("X-Plex-Client-Identifier", cid())
            a("X-Plex-Product", product)
            a("X-Plex-Device-Name", "Harbor Screen")
            a("X-Plex-Token", token)
            // Locale.US keeps a dot as the decimal separator whatever the device locale is, e.g.
            // 90500 ms gives "90.500". A zero or negative offset is left out.
            if (offsetMs > 0) a("offset", String.format(Locale.US, "%.3f", offsetMs / 1000.0))
            if (!audioStreamId.isNullOrBlank()) a("audioStreamID", audioStreamId)
            // Both empty and "0" fall through to subtitles=none.
            if (!subtitleStreamId.isNullOrEmpty() && subtitleStreamId != "0") {
                a("subtitleStreamID", subtitleStreamId)
                a("subtitles", "auto")
            } else {
                a("subtitles", "none")
            }
        }.b().h
        // Call the decision endpoint before returning the start URL; failures are only logged.
        val decision = url.replace("/start.m3u8?", "/decision?")
        runCatching { getEmpty(decision) }
            .onFailure { err -> DiagLog.w("subs", "transcode decision failed before HLS: ${err.javaClass.simpleName}") }
        return url
    }
}
