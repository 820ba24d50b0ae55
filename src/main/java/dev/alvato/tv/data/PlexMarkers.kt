/*
 * Collects Marker and Chapter entries from a metadata JSON object into one list of Marker spans,
 * with markers first and then chapters.
 */
package dev.alvato.tv.data

import org.json.JSONObject

/**
 * Plex stores marker/chapter offsets in **milliseconds**. Normalize to seconds
 * here (single conversion boundary).
 */
internal object PlexMarkers {
    /**
     * Returns null unless end exceeds start, so entries lacking offsets (both 0) are dropped;
     * 1500..4000 ms yields 1.5..4.0.
     */
    private fun span(type: String, point: JSONObject): Marker? {
        val start = point.optLong("startTimeOffset", 0L) / 1000.0
        val end = point.optLong("endTimeOffset", 0L) / 1000.0
        if (end <= start) return null
        return Marker(type.lowercase(), start, end)
    }

    fun fromMetadata(m: JSONObject): List<Marker> {
        val out = mutableListOf<Marker>()
        m.optJSONArray("Marker")?.let { arr ->
            for (i in 0 until arr.length()) {
                val entry = arr.optJSONObject(i) ?: continue
                // A blank or absent type becomes "marker", and span lowercases it.
                val type = entry.optString("type", "").ifBlank { "marker" }
                span(type, entry)?.let { out.add(it) }
            }
        }
        m.optJSONArray("Chapter")?.let { arr ->
            for (i in 0 until arr.length()) {
                val ch = arr.optJSONObject(i) ?: continue
                // Chapters get type "chapter" and a title from tag, or null if the tag is blank.
                span("chapter", ch)?.let { out.add(it.copy(title = ch.optString("tag", "").ifBlank { null })) }
            }
        }
        return out
    }
}
