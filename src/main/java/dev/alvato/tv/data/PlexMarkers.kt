package dev.alvato.tv.data

import q3.c_2

/**
 * Plex stores marker/chapter offsets in **milliseconds**. Normalize to seconds
 * here (single conversion boundary).
 */
internal object PlexMarkers {
    private fun span(type: String, point: c_2): Marker? {
        // Dividing by 1000.0 keeps fractions: 1500 ms becomes 1.5 s.
        val start = point.m("startTimeOffset", 0L) / 1000.0
        val end = point.m("endTimeOffset", 0L) / 1000.0
        // Drops zero-length or inverted spans, including 0 to 0.
        if (end <= start) return null
        return Marker(type.lowercase(), start, end)
    }

    fun fromMetadata(m: c_2): List<Marker> {
        val out = mutableListOf<Marker>()
        m.k("Marker")?.let { arr ->
            for (i in 0 until arr.d.size) {
                val entry = arr.i(i) ?: continue
                val type = entry.o("type", "").ifBlank { "marker" }
                span(type, entry)?.let { out.add(it) }
            }
        }
        m.k("Chapter")?.let { arr ->
            for (i in 0 until arr.d.size) {
                val ch = arr.i(i) ?: continue
                span("chapter", ch)?.let { out.add(it.copy(tag = ch.o("tag", "").ifBlank { null })) }
            }
        }
        // Markers come before chapters, with no sorting by start time.
        return out
    }
}
