package dev.alvato.tv.data

import dev.alvato.tv.diag.DiagLog

import okhttp3.HttpUrl.Companion.toHttpUrl

class PlexRepository {
    var token: String? = null
    private var base: String? = null
    private val product = "Fatal Glass TV"
    private val platform = "Android TV"

    suspend fun stopTranscode(session: String?) {
        val url = "$base/video/:/transcode/universal/stop".toHttpUrl().newBuilder()
            .addQueryParameter("session", session).addQueryParameter("X-Plex-Token", token)
            .build().toString()
        // Failures while stopping the transcode are ignored.
        runCatching {
            getJson(url)
        }
    }

    suspend fun surpriseMe(sectionKey: String?, kind: String?): PlexItem? {
        // With a page size of one and random sort, the server picks the item; an empty section
        // gives null.
        val params = mutableMapOf("X-Plex-Container-Start" to "0", "X-Plex-Container-Size" to "1", "sort" to "random")
        // Any other kind leaves out the type filter, so every item type in the section can come
        // back.
        if (kind == "movie") params["type"] = "1"; if (kind == "show") params["type"] = "2"
        val j = getJson(pms("/library/sections/$sectionKey/all", params))
        return itemsOf(j).firstOrNull()
    }

    fun thumbUrl(art: String?, w: Int, h: Int): String? {
        // Without a server base or token no usable photo URL can be built, so callers get null
        // instead.
        if (art.isNullOrBlank() || base == null || token == null) return null
        val u = art
        // Logos keep their transparency.
        val clear = u.contains("clearLogo", true) || u.contains("/logo", true)
        val builder = "$base/photo/:/transcode".toHttpUrl().newBuilder()
        builder.addQueryParameter("width", w.toString()); builder.addQueryParameter("height", h.toString())
        builder.addQueryParameter("minSize", "1"); builder.addQueryParameter("upscale", "1")
        // OkHttp percent-encodes the art path, so its own slashes and query characters stay inside
        // this one parameter.
        builder.addQueryParameter("url", art)
        if (clear) builder.addQueryParameter("format", "png")
        builder.addQueryParameter("X-Plex-Token", token)
        return builder.build().toString()
    }

    suspend fun timelineUrl(key: String?, state: String?, timeSec: Long, durationSec: Long, context: String?): String {
        val cid = cid()
        return "$base/:/timeline".toHttpUrl().newBuilder()
            .addQueryParameter("ratingKey", key).addQueryParameter("key", "/library/metadata/$key")
            .addQueryParameter("identifier", "com.plexapp.plugins.library").addQueryParameter("state", state)
            .addQueryParameter("time", timeSec.toString()).addQueryParameter("duration", durationSec.toString())
            .addQueryParameter("playbackTime", timeSec.toString()).addQueryParameter("X-Plex-Client-Identifier", cid)
            .addQueryParameter("X-Plex-Product", product).addQueryParameter("X-Plex-Platform", platform)
            .addQueryParameter("X-Plex-Device-Name", "Fatal Glass TV").addQueryParameter("context", context)
            .addQueryParameter("X-Plex-Token", token)
            .build().toString()
    }

    suspend fun videoSections(): List<PlexSection> {
        val json = getJson(pms("/library/sections"))
        val dirs = JsonUtil.array(mc(json), "Directory")
        DiagLog.i("lib", "sections Directory count=${dirs.length()}")
        // Only movie and show sections are kept; a section with no type reads as "" and is
        // dropped.
        return (0 until dirs.length()).mapNotNull { i ->
            val dir = dirs.getJSONObject(i)
            val type = dir.optString("type", "")
            if (type == "movie" || type == "show") PlexSection(dir.optString("key", ""), dir.optString("title", ""), type)
            else null
        }
    }

    companion object {
        private val TEXT_SUBS = emptySet<String>()
        fun isImageSub(codec: String?): Boolean {
            val c = codec?.lowercase()
            // A null codec lowercases to null, which is not in the list, so it gives false.
            return c in listOf("pgs", "vobsub", "dvd", "dvdsub", "hdmv_pgs_subtitle", "x-pgs")
        }
        fun isTextSub(codec: String?): Boolean = codec?.lowercase() in TEXT_SUBS
    }

    data class PlexUser(val title: String?, val thumb: String?)
    data class SearchGroup(val type: String, val title: String, val items: List<PlexItem>)

}
