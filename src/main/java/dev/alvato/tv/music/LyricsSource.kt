/*
 * Finds lyrics for a track by first fetching lyric streams attached to its Plex media file, then
 * querying the LRCLIB web API. fetch builds a Track from Plex metadata JSON, falling back to
 * PlexItem fields, and collects candidate streams through streamsOf. lookup then runs fromPlex
 * and, only if that yields null, fromLrclib. The server base, token and extra headers are read
 * from suppliers on each call, so every lookup uses their current values. Failed requests or
 * unparseable responses become null through runCatching, and LyricsParser turns response bodies
 * into Lyrics.
 */
package dev.alvato.tv.music

import dev.alvato.tv.data.PlexItem
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Finds lyrics for a track: the lyric stream Plex stores on the track's own file first, LRCLIB as
 * the fallback.
 *
 * @param base the Plex server URL; when it is null only the LRCLIB path is tried.
 */
class LyricsSource(
    private val http: OkHttpClient,
    private val base: () -> String?,
    private val token: () -> String?,
    /** Extra headers sent with every stream fetch. */
    private val headers: () -> Map<String, String> = { emptyMap() },
    private val lrclibBase: String = "https://lrclib.net"
) {
    /** The subset of a track the lookup needs. */
    data class Track(
        val title: String,
        val artist: String?,
        val album: String?,
        val durationSec: Double,
        /** Candidate lyric streams on the track's file. */
        val streams: List<LyricStream> = emptyList()
    )

    // key is a path appended to the server base URL; timed marks streams that fromPlex should
    // prefer, since streamsOf sorts them first.
    data class LyricStream(val key: String, val codec: String?, val timed: Boolean)

    /** Plex stream first, LRCLIB as the fallback. Returns null when neither has anything. */
    fun lookup(track: Track): Lyrics? = fromPlex(track) ?: fromLrclib(track)

    /** Lyrics for a track: its Plex metadata [meta] (null when it could not be read), then [lookup]. */
    fun fetch(track: PlexItem, meta: JSONObject?): Lyrics? {
        /**
         * Artist prefers originalTitle, then grandparentTitle, each trimmed with blanks skipped; a
         * null meta falls straight through to showTitle.
         */
        val artist = meta?.optString("originalTitle", "")?.trim()?.takeIf { it.isNotBlank() }
            ?: meta?.optString("grandparentTitle", "")?.trim()?.takeIf { it.isNotBlank() }
            ?: track.showTitle
        val title = meta?.optString("title", "")?.trim()?.takeIf { it.isNotBlank() } ?: track.title
        val album = meta?.optString("parentTitle", "")?.trim()?.takeIf { it.isNotBlank() } ?: track.tagline // tagline parks the album name
        /**
         * Plex gives milliseconds, so 245000 becomes 245.0 seconds; a zero or missing duration
         * falls back to the item's own duration.
         */
        val durationSec = meta?.optLong("duration", 0L)?.takeIf { it > 0L }?.let { it / 1000.0 } ?: track.duration
        val streams = streamsOf(meta)
        /**
         * Any exception escaping lookup is turned into null here.
         */
        return runCatching { lookup(Track(title, artist, album, durationSec, streams)) }.getOrNull()
    }

    // -----------------------------------------------------------------------------------------
    // Plex — the lyric stream on the track's own file
    // -----------------------------------------------------------------------------------------

    fun fromPlex(track: Track): Lyrics? {
        // Trimming stops a base ending in "/" from doubling the slash before a key that starts
        // with "/"; a null base skips Plex entirely.
        val baseUrl = base()?.trimEnd('/') ?: return null
        for (stream in track.streams) {
            val streamUrl = baseUrl + stream.key
            // Any failure for one stream, or a null parse, moves on to the next candidate.
            val result = runCatching {
                val url = streamUrl.toHttpUrl().newBuilder()
                    .apply { addQueryParameter("X-Plex-Token", token()) }
                    .build()
                val response = http.newCall(
                    Request.Builder().apply {
                        url(url)
                        get()
                        header("Accept", "text/plain, */*")
                        // These are applied after Accept, and header() replaces, so an Accept
                        // entry in the map overrides the default.
                        headers().forEach { (name, value) -> header(name, value) }
                    }.build()
                ).execute()
                // use closes the response; a missing body is passed to the parser as an empty
                // string.
                response.use { resp ->
                    LyricsParser.fromPlexResponse(
                        resp.code, resp.header("Content-Type"), resp.body?.string().orEmpty()
                    )
                }
            }.getOrNull() ?: continue
            return result
        }
        return null
    }

    // -----------------------------------------------------------------------------------------
    // LRCLIB
    // -----------------------------------------------------------------------------------------

    fun fromLrclib(track: Track): Lyrics? {
        val artist = track.artist?.trim().orEmpty()
        val title = track.title.trim()
        // Without a title neither LRCLIB request is made.
        if (title.isBlank()) return null
        // A "Various Artists" credit is left out of the search query.
        val usableArtist = artist.isNotBlank() && !artist.equals("Various Artists", ignoreCase = true)

        // Exact match first, when there is an artist.
        if (artist.isNotBlank()) {
            // This exact match sends the raw artist, including "Various Artists"; only the search
            // below drops it.
            runCatching {
                val url = "$lrclibBase/api/get".toHttpUrl().newBuilder()
                    .apply {
                        addQueryParameter("artist_name", artist)
                        addQueryParameter("track_name", title)
                        // Missing album or duration is sent as an empty value; duration is
                        // rounded, so 245.6 becomes "246".
                        addQueryParameter("album_name", track.album.orEmpty())
                        addQueryParameter(
                            "duration",
                            track.durationSec.takeIf { it > 0 }?.let { Math.round(it).toString() }.orEmpty()
                        )
                    }
                    .build()
                // A null body returns null from the lambda, so the search fallback still runs, as
                // it does after a JSON parse error.
                LyricsParser.fromLrclib(JSONObject(getText(url.toString()) ?: return@runCatching null))
            }.getOrNull()?.let { return it }
        }

        // Search as the fallback.
        return runCatching {
            val url = "$lrclibBase/api/search".toHttpUrl().newBuilder()
                .apply {
                    addQueryParameter("track_name", title)
                    if (usableArtist) addQueryParameter("artist_name", artist)
                }
                .build()
            // This return leaves fromLrclib itself with null, because runCatching's lambda is
            // inline; pickLrclibSearch chooses among results using title, artist and duration.
            LyricsParser.pickLrclibSearch(JSONArray(getText(url.toString()) ?: return null), title, artist, track.durationSec)
        }.getOrNull()
    }

    private fun getText(url: String): String? {
        val response = http.newCall(
            Request.Builder().apply {
                url(url)
                get()
                header("User-Agent", "LumenTV (https://lumen-tv.example)")
                header("Accept", "application/json")
            }.build()
        ).execute()
        // A non-success status or blank body yields null.
        return response.use { if (it.isSuccessful) it.body?.string()?.ifBlank { null } else null }
    }

    fun streamsOf(node: JSONObject?): List<LyricStream> {
        if (node == null) return emptyList()
        return buildList {
            // Walks Media, then Part, then Stream arrays; missing arrays and non-object entries
            // are skipped.
            val media = node.optJSONArray("Media") ?: JSONArray()
            for (mi in 0 until media.length()) {
                val part = media.optJSONObject(mi)?.optJSONArray("Part") ?: continue
                for (pi in 0 until part.length()) {
                    val streams = part.optJSONObject(pi)?.optJSONArray("Stream") ?: continue
                    for (si in 0 until streams.length()) {
                        val stream = streams.optJSONObject(si) ?: continue
                        // Codec falls back to format when blank.
                        val codec = stream.optString("codec", "").ifBlank { stream.optString("format", "") }
                        // A stream counts as lyrics when streamType is 4 or its format or codec
                        // contains "lyric" in any case.
                        val isLyric = stream.optInt("streamType", 0) == 4 ||
                            stream.optString("format", "").contains("lyric", ignoreCase = true) ||
                            stream.optString("codec", "").contains("lyric", ignoreCase = true)
                        if (!isLyric) continue
                        // Without a key, an id builds "/library/streams/<id>"; streams with
                        // neither are dropped.
                        val key = stream.optString("key", "").ifBlank {
                            stream.optString("id", "").takeIf { it.isNotBlank() }?.let { "/library/streams/$it" }.orEmpty()
                        }
                        if (key.isBlank()) continue
                        // Timed when the flag is "1" or the codec begins with "lrc".
                        val timed = stream.optString("timed", "") == "1" || codec.startsWith("lrc")
                        add(LyricStream(key, codec.ifBlank { null }, timed))
                    }
                }
            }
        }.sortedByDescending { it.timed }
    }
}
