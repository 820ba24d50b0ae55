package dev.alvato.tv.ui

import dev.alvato.tv.data.PlexItem

/**
 * Hero facts — "Resume 24m left", "Up next S02E05", "2h 41m" — as pure functions of a
 * [PlexItem]'s own runtime / viewOffset / season·episode.
 */
object HeroFacts {

    /** "Resume 24m left" / "Resume 1h 04m left", or null when there's nothing in progress worth stating. */
    fun resumeLeft(item: PlexItem): String? {
        // Offsets of 10 s or less count as not started. Example: duration 5400, viewOffset 1560
        // leaves 3840 s, shown as "Resume 1h 04m left".
        if (item.viewOffset <= 10 || item.duration <= item.viewOffset) return null
        val left = (item.duration - item.viewOffset).toInt().coerceAtLeast(0)
        val h = left / 3600; val m = (left % 3600) / 60
        return if (h > 0) "Resume ${h}h ${m.toString().padStart(2, '0')}m left" else "Resume ${m}m left"
    }

    /** "Up next S02E05", or null when there's nothing further along to offer. "S02 E05" → "S02E05". */
    fun upNext(item: PlexItem): String? {
        // Uses the same 10 s threshold as resumeLeft, so an item never offers both Resume and Up
        // next.
        if (item.viewOffset > 10) return null // still in progress → Resume, not Up next
        val se = item.seasonEpisode?.replace(" ", "")?.takeUnless { it.isBlank() } ?: return null
        return "Up next $se"
    }

    /** "2h 41m", or null without a runtime. */
    fun runtime(item: PlexItem): String? {
        if (item.duration <= 0) return null
        val total = item.duration.toInt()
        val h = total / 3600; val m = (total % 3600) / 60
        return if (h > 0) "${h}h ${m}m" else "${m}m"
    }

    /** Added within the last 7 days (inclusive). */
    fun isNew(item: PlexItem, nowEpochSec: Long): Boolean {
        val added = item.addedAtSec ?: return false
        val age = nowEpochSec - added
        // A negative age (added after now) is not new, and exactly 604800 s still is.
        return age in 0..(7 * 86_400L)
    }
}
