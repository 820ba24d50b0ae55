package dev.alvato.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl

class PlexRepository {
    private var base: String = ""
    var token: String = ""; private set

    var onBaseChanged: ((String) -> Unit)? = null

    fun setServer(baseUrl: String, authToken: String) {
        base = baseUrl.trimEnd('/')
        token = authToken
    }

    suspend fun removeFromContinueWatching(itemId: String): Int = withContext(Dispatchers.IO) {
        val body = """{"continueWatching": false}"""
        val url = pms("/library/collections/continueWatching/items", mapOf("ratingKey" to itemId))
        httpCall(HttpRequest.Method.PUT, url, body, "application/xml", profilePair(), null).code
    }

    /** Re-probes the server connection; any failure is ignored. */
    suspend fun reprobeInBackground() { runCatching { recoverConnection() } }

    suspend fun search(query: String, start: Int, size: Int, type: String): PageResult {
        if (query.isBlank()) return PageResult(emptyList(), start, size, 0)
        // On the first page try the hub search, de-duplicated by type and id.
        if (start == 0) {
            val groups = hubsSearch(query, size, type)
            val all = groups.flatMap { it.items }
            val seen = hashSetOf<String>()
            // The set's add returns false for a key already seen, so only the first item per type
            // and id is kept; the same id under two types stays twice.
            val unique = all.filter { seen.add("${it.type}:${it.id}") }
            // If the hub search gives nothing, the paged /search below is used instead.
            if (unique.isNotEmpty()) return PageResult(unique, 0, size, unique.size)
        }
        // Paged /search, filtered by the requested type
        val json = getJson(pms("/search", mapOf(
            "query" to query, "X-Plex-Container-Start" to start.toString(),
            "X-Plex-Container-Size" to size.toString()
        )))
        val page = pageOf(json, start, size)
        val filtered = when (type) {
            "movie" -> page.items.filter { it.type == "movie" }
            "show" -> page.items.filter { it.type == "show" || it.type == "episode" }
            "music" -> page.items.filter { it.type == "artist" || it.type == "album" || it.type == "track" || it.type == "playlist" }
            else -> page.items
        }
        // Filtering happens after paging, so a page can hold fewer than size items while start and
        // total stay as pageOf returned them.
        return page.copy(items = filtered)
    }

    suspend fun sectionItems(sectionId: String, start: Int, size: Int, sort: String, unwatchedOnly: Boolean, filter: String?): PageResult {
        val p = mutableMapOf(
            "X-Plex-Container-Start" to start.toString(),
            "X-Plex-Container-Size" to size.toString(),
            "sort" to sort
        )
        if (unwatchedOnly) p["unwatched"] = "1"
        if (!filter.isNullOrBlank()) p["genre"] = filter
        val json = getJson(pms("/library/sections/$sectionId/all", p))
        return pageOf(json, start, size)
    }

    // Sends the timeline ping; paused and stopped states are also reported to /:/progress.
    suspend fun sendTimeline(ratingKey: String, state: String, time: Long, duration: Long, partKey: String) {
        postEmpty(timelineUrl(ratingKey, state, time, duration, partKey))
        if (state == "stopped" || state == "paused") {
            // toHttpUrl throws on a base that is not an http or https URL, so setServer must come
            // first.
            val url = (base + "/:/progress").toHttpUrl().newBuilder()
                .addQueryParameter("key", "/library/metadata/$ratingKey")
                .addQueryParameter("identifier", "com.plexapp.plugins.library")
                .addQueryParameter("time", time.toString())
                .addQueryParameter("state", state)
                .addQueryParameter("X-Plex-Token", token)
                .build()
            postEmpty(url.toString())
        }
    }

    fun serverBase(): String = base

    /** Selects the audio and/or subtitle stream for a media part. */
    suspend fun setPartStreams(partId: String, audioStreamId: String?, subtitleStreamId: String?) {
        val url = "$base/library/parts/$partId".toHttpUrl().newBuilder()
            .addQueryParameter("allParts", "1")
            .addQueryParameter("X-Plex-Token", token)
        // A null id is left out of the query.
        if (audioStreamId != null) url.addQueryParameter("audioStreamID", audioStreamId)
        if (subtitleStreamId != null) url.addQueryParameter("subtitleStreamID", subtitleStreamId)
        putEmpty(url.build().toString())
    }

    /** The show's current "up next" episode (Plex On Deck), or null when none is found. */
    suspend fun showOnDeck(showKey: String): PlexItem? {
        val json = getJson(pms("/library/metadata/$showKey/onDeck"))
        itemsOf(json).firstOrNull { it.type == "episode" }?.let { return it }
        // Fall back to the first Metadata entry
        val mc = mc(json)
        val b = JsonUtil.firstObject(mc, "Metadata") ?: return null
        // A mapping failure yields null instead of throwing.
        return runCatching { mapItem(b) }.getOrNull()
    }
}
