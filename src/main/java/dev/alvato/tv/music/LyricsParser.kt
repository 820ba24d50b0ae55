package dev.alvato.tv.music

import java.io.IOException
import org.json.JSONArray
import org.json.JSONObject

/** LRC / LRCLIB / Plex lyric text → timed (seconds, text) pairs or plain text. */
object LyricsParser {

    private val lrcLine = Regex("""^\[(\d+):(\d+(?:\.\d+)?)](.*)""")

    /** Parse `[mm:ss.xx]text` lines into (seconds, text) pairs, skipping lines without a timestamp. */
    fun parseLrc(txt: String): List<Pair<Double, String>> =
        txt.lineSequence()
            .mapNotNull { parseLrcLine(it) }
            .toList()

    private fun parseLrcLine(line: String): Pair<Double, String>? {
        val m = lrcLine.find(line.trim()) ?: return null
        // For example, "[01:23.45]" gives 1*60 + 23.45 = 83.45 s. Only the first tag is read, so
        // "[00:01][00:05]x" keeps "[00:05]x" as its text.
        val t = m.groupValues[1].toInt() * 60 + m.groupValues[2].toDouble()
        val text = m.groupValues[3].trim()
        return Pair(t, text)
    }

    /**
     * Index of the active line at [positionMs] (the last line whose time <= position),
     * or -1 when there is none.
     */
    fun activeIndex(synced: List<Pair<Double, String>>, positionMs: Long): Int {
        // For example, 83450 ms is 83.45 s.
        val t = positionMs / 1000.0
        var idx = -1
        for (i in synced.indices) {
            // Every line is scanned without breaking. With out-of-order timestamps this returns
            // the highest such index, not the latest time.
            if (synced[i].first <= t) idx = i
        }
        return idx
    }

    /** LRCLIB JSON → parsed lyrics (or null when none / instrumental). */
    fun fromLrclib(json: JSONObject?): Lyrics? {
        if (json == null || json.optBoolean("instrumental", false)) return null
        val syncedStr = if (json.opt("syncedLyrics") == JSONObject.NULL) null else json.optString("syncedLyrics", "")
        if (!syncedStr.isNullOrBlank()) {
            val lines = parseLrc(syncedStr)
            // Timestamps with only blank text fall back to plain lyrics.
            if (lines.isNotEmpty() && lines.any { it.second.isNotBlank() }) {
                return Lyrics(synced = lines, source = "LRCLIB")
            }
        }
        val plainStr = if (json.opt("plainLyrics") == JSONObject.NULL) null
            else json.optString("plainLyrics", "")
        if (!plainStr.isNullOrBlank()) {
            return Lyrics(plain = plainStr.trim(), source = "LRCLIB")
        }
        return null
    }

    /** From a Plex lyrics response body (LRC, plain text or XML). */
    @Throws(IOException::class)
    fun fromPlexResponse(status: Int, contentType: String?, body: String): Lyrics? {
        if (status !in 200..299) return null
        val trimmed = body.trim()
        if (trimmed.isEmpty()) return null
        // This runs before the "<" test so that HTML pages are never parsed as lyric XML.
        if (looksLikeErrorPage(trimmed, contentType)) return null
        if (trimmed.startsWith("<")) return fromPlexXml(trimmed)
        if (trimmed.startsWith("{")) return null

        val synced = parseLrc(trimmed)
        if (synced.isNotEmpty() && synced.any { it.second.isNotBlank() }) {
            return Lyrics(synced = synced, source = "Plex")
        }

        val plainLines = plainLines(trimmed)
        if (plainLines.isNotEmpty()) {
            return Lyrics(plain = plainLines.joinToString("\n"), source = "Plex")
        }
        return null
    }

    /**
     * Plex's XML lyrics format:
     *
     *   <Lyrics><Line startOffset="900"><Span text="..." /></Line></Lyrics>
     */
    @Throws(IOException::class)
    fun fromPlexXml(xml: String): Lyrics? {
        if (!xml.contains("<Line", ignoreCase = true)) return null
        var hasTiming = false
        val lineRegex = Regex(
            """<Line\b([^>]*)(?<!/)>(.*?)</Line>|<Line\b([^>]*)/>""",
            setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE),
        )
        val spanTextRegex = Regex("""<Span\b[^>]*\btext="([^"]*)"""", RegexOption.IGNORE_CASE)
        val synced = mutableListOf<Pair<Double, String>>()
        val plain = mutableListOf<String>()
        for (m in lineRegex.findAll(xml)) {
            // Group 1 holds the attributes of a paired Line and group 3 those of a self-closing
            // one.
            val attrs = m.groupValues[1].ifBlank { m.groupValues[3] }
            val body = m.groupValues[2]
            val text = spanTextRegex.findAll(body)
                .joinToString("") { unescapeMatch(it) }
                .trim()
            val startOffset = fromPlexXmlAttribute(attrs, "startOffset")?.toLongOrNull()
            if (startOffset != null) {
                hasTiming = true
                // startOffset is in milliseconds, so 900 becomes 0.9 s. Blank lines stay in synced
                // as timed gaps.
                synced += Pair(startOffset / 1000.0, text)
            }
            if (text.isNotBlank()) plain += text
        }
        if (hasTiming && synced.any { it.second.isNotBlank() }) {
            return Lyrics(synced = synced, source = "Plex")
        }
        if (plain.isNotEmpty()) {
            return Lyrics(plain = plain.joinToString("\n"), source = "Plex")
        }
        return null
    }

    /** Plain text lines with markup removed, skipping blank lines and `[tag:value]` metadata. */
    fun plainLines(text: String?): List<String> =
        (text ?: "").replace(Regex("<[^>]+>"), "")
            .lineSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .filterNot { it.matches(Regex("""^\[[a-zA-Z]+:.*]$""")) }
            .toList()

    private fun unescapeMatch(match: MatchResult): String = unescape(match.groupValues[1])

    private fun fromPlexXmlAttribute(attrs: String, name: String): String? =
        Regex("""\b$name="([^"]*)"""").find(attrs)?.groupValues?.get(1)

    fun looksLikeErrorPage(body: String, contentType: String? = null): Boolean {
        // Only the first 400 characters after leading whitespace are inspected.
        val start = body.trimStart().take(400).lowercase()
        return contentType?.contains("html", ignoreCase = true) == true ||
            start.startsWith("<!doctype") ||
            start.startsWith("<html") ||
            start.contains("<title>") ||
            start.contains("404 not found") ||
            start.contains("<h1>")
    }

    /**
     * Pick the best match out of an LRCLIB search array: results whose track title (and, when
     * known, artist) plausibly match the song and whose duration is within 4 s, preferring ones
     * with `syncedLyrics`, then the closest duration.
     */
    fun pickLrclibSearch(arr: JSONArray, title: String, artist: String?, durationSec: Double): Lyrics? {
        val wantTitle = norm(title)
        // "Various Artists" disables the artist check.
        val wantArtist = (if (artist.isNullOrBlank() || artist.equals("Various Artists", true)) null else artist)
            ?.let { norm(it) }

        val candidates = (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.filter { item ->
            val t = norm(item.optString("trackName", ""))
            val a = norm(item.optString("artistName", ""))
            // Prefix match works both ways, so "Song (Live)" normalised to "song" matches "song
            // remastered". An empty wanted title matches every result.
            val titleOk = t == wantTitle || t.startsWith(wantTitle) || wantTitle.startsWith(t)
            // A result with an empty artistName passes, because every string contains "".
            val artistOk = wantArtist == null || a.contains(wantArtist) || wantArtist.contains(a)
            // The 4 s window applies only when both durations are positive.
            val durOk = durationSec <= 0 || item.optDouble("duration", 0.0) <= 0 ||
                kotlin.math.abs(item.optDouble("duration", 0.0) - durationSec) <= 4.0
            titleOk && artistOk && durOk
        }
        // Prefer (synced present) then (closest duration).
        val ranked = candidates.sortedWith(
            compareByDescending<JSONObject> { !it.opt("syncedLyrics").let { f -> f == JSONObject.NULL || it.optString("syncedLyrics", "").isBlank() } }
                .thenBy { if (durationSec > 0) kotlin.math.abs(it.optDouble("duration", 0.0) - durationSec) else 0.0 },
        )
        // A pick that is instrumental or has no usable text yields null, and the next candidate is
        // tried.
        for (pick in ranked) {
            val parsed = fromLrclib(pick)
            if (parsed != null) return parsed
        }
        return null
    }

    private fun norm(s: String): String =
        s.lowercase()
            .replace(Regex("""\(.*?\)|\[.*?]"""), " ")   // drop parenthesized/bracketed noise
            .replace(Regex("[^\\p{L}\\p{N}]+"), " ")     // strip punctuation/symbols (unicode-safe)
            .trim()

    /**
     * &amp; is decoded last so an escaped entity stays literal: "&amp;lt;" becomes "&lt;", not
     * "<".
     */
    private fun unescape(s: String): String =
        s.replace("&quot;", "\"")
            .replace("&apos;", "'")
            .replace("&#39;", "'")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&amp;", "&")
}
