package dev.alvato.tv.data

import b3.s_2
import dev.alvato.tv.diag.DiagLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import q3.c_2

/**
 * Client for the Plex Media Server API.
 */
class PlexRepository(private val http: s_2, private val prefs: AppPrefs) {
    private var base: String? = null

    private var onBaseChanged: ((String) -> Unit)? = null

    @Volatile private var recovering = false

    var token: String? = null; private set

    private val product = "Sample Player"
    private val version = "1.0.2"
    private val platform = "Android"

    private suspend fun cid(): String = prefs.clientId()

    private suspend fun getEmpty(path: String, token: String? = this.token): Boolean =
        withContext(Dispatchers.IO) { emptyRequest(path, token) }

    /**
     * The default token is read at each call, so callers get whichever token is current then.
     */
    private suspend fun getJsonOnce(path: String, token: String? = this.token): c_2 =
        withContext(Dispatchers.IO) { jsonOnceRequest(path, token) }

    /**
     * Fetches [path] once; on a connection failure, runs server recovery and
     * retries once against the recovered base URL.
     */
    private suspend fun getJson(path: String, token: String? = this.token): c_2 =
        try { getJsonOnce(path, token) }
        catch (e: Exception) {
            // A null message becomes empty, so it never counts as an HTTP error and only
            // isConnectionFailure decides whether recovery runs.
            val msg = e.message.orEmpty()
            // A Plex API error that arrived over an intact connection ("HTTP <code>")
            // isn't a failover signal — retrying can't help. Only connection
            // failures trigger recovery.
            if (msg.startsWith("HTTP ") || !ServerPicker.isConnectionFailure(e)) throw e
            DiagLog.e(
                "http",
                "GET fail ${e.javaClass.simpleName} path=${JsonUtil.safePath(path)} — attempting connection failover",
                e,
            )
            // When recovery fails, the original request exception is rethrown, not anything from
            // recovery.
            if (!recoverConnection()) throw e
            // Rewrite this path to the recovered base (if it used the old one) and
            // retry once — without re-entering getJson, so it can't recover again.
            getJsonOnce(rewriteIfOurBase(path), token)
        }

    // Items come from the container's Metadata, or from each Hub's Metadata when
    // that is empty; an item that fails to map is logged and skipped.
    private fun itemsOf(json: c_2): List<PlexItem> {
        val c = mc(json)
        val metadata = JsonUtil.array(c, "Metadata")
        // A non-empty container Metadata wins outright, and the Hub lists are then never read.
        if (metadata.d.size > 0) {
            return (0 until metadata.d.size).mapNotNull { i ->
                runCatching { mapItem(metadata.c(i)) }
                    .onFailure { DiagLog.w("parse", "mapItem: ${it.message}") }
                    .getOrNull()
            }
        }
        val hubs = JsonUtil.array(c, "Hub")
        val list = ArrayList<PlexItem>()
        for (i in 0 until hubs.d.size) {
            // A null hub entry is skipped.
            val hub = hubs.i(i) ?: continue
            val items = JsonUtil.array(hub, "Metadata")
            for (j in 0 until items.d.size) {
                // The add sits inside runCatching, so an item that fails to map adds nothing to
                // the list.
                runCatching { list += mapItem(items.c(j)) }
                    .onFailure { DiagLog.w("parse", "hub mapItem: ${it.message}") }
            }
        }
        return list
    }

    /**
     * Unknown types only get their first letter uppercased, e.g. "clip" becomes "Clip"; an empty
     * type stays empty.
     */
    private fun labelForType(type: String): String = when (type) {
        "movie" -> "Movies"; "show" -> "Shows"; "episode" -> "Episodes"
        "album" -> "Albums"; "artist" -> "Artists"; "track" -> "Tracks"
        "collection" -> "Collections"; "playlist" -> "Playlists"
        else -> type.replaceFirstChar { it.uppercase() }
    }

    companion object {
        private val TEXT_SUBS = setOf("srt", "ass", "ssa", "vtt", "webvtt", "mov_text", "tx3g", "text")
    }
}
