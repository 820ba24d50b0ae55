package dev.alvato.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class PlexRepository {
    private val product = "Fatal Glass TV"
    private val version = "1"
    private val platform = "Android"
    private var base: String? = null
    var token: String = ""

    private suspend fun plexHeaders(t: String? = token): Map<String, String> {
        val h = mutableMapOf(
            "Accept" to "application/json",
            "X-Plex-Product" to product,
            "X-Plex-Version" to version,
            "X-Plex-Client-Identifier" to cid(),
            "X-Plex-Platform" to platform,
            "X-Plex-Platform-Version" to "14",
            "X-Plex-Device" to "Shield",
            "X-Plex-Device-Name" to "Fatal Glass TV",
            "X-Plex-Provides" to "player",
            "X-Plex-Client-Profile-Extra" to "add-transcode-target(type=videoProfile&context=streaming&protocol=hls&container=mpegts&videoCodec=h264&audioCodec=aac|mp3|ac3|eac3)"
        )
        // The token header is added only when non-blank, so passing null or "" sends an
        // unauthenticated header set.
        if (!t.isNullOrBlank()) h += "X-Plex-Token" to t
        return h
    }

    private fun pms(path: String, q: Map<String, String?> = emptyMap()): String {
        // Throws IllegalStateException until a server base has been set.
        val u = (base ?: error("No server")) + path
        return u.toHttpUrl().newBuilder().apply {
            // Null parameter values are dropped rather than sent as empty strings.
            q.forEach { (k, v) -> if (v != null) addQueryParameter(k, v) }
            // The stored token is always appended, even when blank, whatever token the headers
            // carry.
            addQueryParameter("X-Plex-Token", token)
        }.build().toString()
    }

    private suspend fun postEmpty(path: String, overrideToken: String = token): Boolean = withContext(Dispatchers.IO) {
        val url = pms(path)
        val req = Request.Builder().url(url).apply {
            headers(plexHeaders(overrideToken).toHeaders())
        }.post("".toRequestBody(null)).build()
        // `use` closes the response; only a 2xx status counts as success.
        Http.ok.newCall(req).execute().use { resp ->
            resp.isSuccessful
        }
    }

    private suspend fun putEmpty(path: String, overrideToken: String = token): Boolean = withContext(Dispatchers.IO) {
        val url = pms(path)
        val req = Request.Builder().url(url).apply {
            headers(plexHeaders(overrideToken).toHeaders())
        }.put("".toRequestBody(null)).build()
        Http.ok.newCall(req).execute().use { resp ->
            resp.isSuccessful
        }
    }

    // Moves a URL onto the current server's scheme, host and port; leaves it unchanged if that fails.
    private fun rewriteIfOurBase(s: String): String {
        // Scheme, host and port are taken from the base; path and query stay as received.
        val b = base ?: return s
        return try {
            val incoming = s.toHttpUrl()
            val current = b.toHttpUrl()
            incoming.newBuilder()
                .scheme(current.scheme)
                .host(current.host)
                .port(current.port)
                .build()
                .toString()
        } catch (_: Exception) { s }
    }

    fun authToken(): String = token
    fun canDirectPlay(item: PlexItem): Boolean {
        // Without a part key there is nothing to stream directly.
        if (item.partKey.isNullOrBlank()) return false
        val video = item.videoCodec?.lowercase().orEmpty()
        val audio = item.audioCodec?.lowercase().orEmpty()
        val container = item.container?.lowercase().orEmpty()
        // An unknown (empty) codec or container is treated as direct-playable.
        val directVideo = video in listOf("h264", "avc", "hevc", "h265", "mpeg4", "vp9", "av1", "")
        // Any "pcm…" variant or name containing "dts" passes, e.g. "pcm_s16le" or "dts-hd ma".
        val directAudio = audio.isEmpty() || audio in listOf("aac", "mp3", "ac3", "eac3", "dca", "dts", "truehd", "flac", "pcm", "opus", "mp2") || audio.startsWith("pcm") || audio.contains("dts")
        val directContainer = container.isEmpty() || container in listOf("mkv", "mp4", "mov", "m4v", "m2ts", "ts", "mpegts", "avi")
        return directVideo && directAudio && directContainer
    }

    suspend fun children(key: String, start: Int, size: Int): PageResult {
        val url = pms("/library/metadata/$key/children", mapOf("X-Plex-Container-Start" to "$start", "X-Plex-Container-Size" to "$size"))
        return pageOf(getJson(url), start, size)
    }

    /**
     * Only the first 200 children are returned.
     */
    suspend fun childrenAll(key: String): List<PlexItem> =
        children(key, 0, 200).items

    suspend fun collectionChildren(key: String, start: Int, size: Int): PageResult {
        val url = pms("/library/collections/$key/children", mapOf(
            "X-Plex-Container-Start" to "$start",
            "X-Plex-Container-Size" to "$size"
        ))
        return pageOf(getJson(url), start, size)
    }

    suspend fun collections(key: String): List<PlexItem> =
        itemsOf(getJson(pms("/library/sections/$key/collections", mapOf("X-Plex-Container-Start" to "0", "X-Plex-Container-Size" to "100", "sort" to "addedAt:desc"))))

    /**
     * Filtering runs after the fetch, so fewer than 24 items can come back.
     */
    suspend fun continueWatching(): List<PlexItem> = itemsOf(getJson(pms("/hubs/continueWatching", mapOf("includeMeta" to "1", "includeGuids" to "1", "includeMarkers" to "1"))))
        .filter { it.type == "movie" || it.type == "episode" }
        .take(24)

}
