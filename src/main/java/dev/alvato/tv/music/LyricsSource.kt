package dev.alvato.tv.music

import b3.n_2
import b3.s_2
import b3.u_2
import b3.x_2
import q3.a_2
import q3.c_2

/**
 * Finds lyrics for a track: the lyric stream Plex stores on the track's own file first, LRCLIB as
 * the fallback.
 *
 * @param base the Plex server URL; when it is null only the LRCLIB path is tried.
 */
class LyricsSource(
    private val http: s_2,
    private val base: () -> String?,
    private val token: () -> String,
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

    data class LyricStream(val key: String, val codec: String?, val timed: Boolean)

    /** Plex stream first, LRCLIB as the fallback. Returns null when neither has anything. */
    fun lookup(track: Track): Lyrics? = fromPlex(track) ?: fromLrclib(track)

    // -----------------------------------------------------------------------------------------
    // Plex — the lyric stream on the track's own file
    // -----------------------------------------------------------------------------------------

    fun fromPlex(track: Track): Lyrics? {
        /**
         * Trailing slashes are trimmed so joining a key that starts with "/" gives no double
         * slash.
         */
        val baseUrl = base()?.trimEnd('/') ?: return null
        for (stream in track.streams) {
            val streamUrl = baseUrl + stream.key
            // A failed request, a failed parse or a null result just moves on to the next stream.
            // Only when every stream yields nothing does this return null.
            val result = runCatching {
                val url = n_2().apply { e(null, streamUrl) }.b().f()
                    .apply { a("X-Plex-Token", token()) }
                    .b()
                val response = http.a(
                    u_2().apply {
                        a_3 = url
                        c()
                        d("Accept", "text/plain, */*")
                        headers().forEach { (name, value) -> d(name, value) }
                    }.a()
                ).e()
                response.use { resp ->
                    LyricsParser.fromPlexResponse(
                        resp.g, x_2.b(resp, "Content-Type"), resp.j?.h().orEmpty()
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
        if (title.isBlank()) return null
        // A "Various Artists" credit is left out of the search query.
        val usableArtist = artist.isNotBlank() && !artist.equals("Various Artists", ignoreCase = true)

        // Exact match first, when there is an artist.
        if (artist.isNotBlank()) {
            runCatching {
                val url = n_2().apply { e(null, "$lrclibBase/api/get") }.b().f()
                    .apply {
                        a("artist_name", artist)
                        a("track_name", title)
                        a("album_name", track.album.orEmpty())
                        // Duration goes as whole seconds, e.g. 213.6 becomes "214". A zero or
                        // negative duration sends an empty value.
                        a(
                            "duration",
                            track.durationSec.takeIf { it > 0 }?.let { Math.round(it).toString() }.orEmpty()
                        )
                    }
                    .b()
                // A blank or unsuccessful response gives null here, which drops through to the
                // search below.
                LyricsParser.fromLrclib(c_2(getText(url.h) ?: return@runCatching null))
            }.getOrNull()?.let { return it }
        }

        // Search as the fallback.
        return runCatching {
            val url = n_2().apply { e(null, "$lrclibBase/api/search") }.b().f()
                .apply {
                    a("track_name", title)
                    // Only the search leaves out a "Various Artists" credit. The exact match above
                    // still sends it.
                    if (usableArtist) a("artist_name", artist)
                }
                .b()
            // The return here leaves fromLrclib itself, so an empty or blank search body ends the
            // lookup with null.
            LyricsParser.pickLrclibSearch(a_2(getText(url.h) ?: return null), title, artist, track.durationSec)
        }.getOrNull()
    }

    private fun getText(url: String): String? {
        val response = http.a(
            u_2().apply {
                f(url)
                c()
                d("User-Agent", "LumenTV (https://lumen-tv.example)")
                d("Accept", "application/json")
            }.a()
        ).e()
        // A non-success status or a blank body both come back as null.
        return response.use { if (it.c()) it.j?.h()?.ifBlank { null } else null }
    }

    // Timed streams are sorted ahead of untimed ones so fromPlex tries synced lyrics first. The
    // sort is stable, so file order is kept within each group.
    fun streamsOf(node: c_2?): List<LyricStream> {
        if (node == null) return emptyList()
        return buildList {
            val media = node.k("Media") ?: a_2()
            for (mi in 0 until media.d.size) {
                val part = media.i(mi)?.k("Part") ?: continue
                for (pi in 0 until part.d.size) {
                    val streams = part.i(pi)?.k("Stream") ?: continue
                    for (si in 0 until streams.d.size) {
                        val stream = streams.i(si) ?: continue
                        val codec = stream.o("codec", "").ifBlank { stream.o("format", "") }
                        val isLyric = stream.j(0, "streamType") == 4 ||
                            stream.o("format", "").contains("lyric", ignoreCase = true) ||
                            stream.o("codec", "").contains("lyric", ignoreCase = true)
                        if (!isLyric) continue
                        // With no key, the stream id builds the path, e.g. id 42 gives
                        // "/library/streams/42". Streams with neither are skipped.
                        val key = stream.o("key", "").ifBlank {
                            stream.o("id", "").takeIf { it.isNotBlank() }?.let { "/library/streams/$it" }.orEmpty()
                        }
                        if (key.isBlank()) continue
                        // A stream counts as timed when flagged "1" or when its codec starts with
                        // "lrc".
                        val timed = stream.o("timed", "") == "1" || codec.startsWith("lrc")
                        add(LyricStream(key, codec.ifBlank { null }, timed))
                    }
                }
            }
        }.sortedByDescending { it.timed }
    }
}
