/*
 * Wraps any comparator and breaks its ties by ascending PlexItem id, giving a stable total order.
 */
package dev.alvato.tv.music

import dev.alvato.tv.data.PlexItem

import java.util.Comparator

class MergeVariousArtistsThenBy<T>(
    private val comparator: Comparator<T>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val primary = comparator.compare(a, b)
        if (primary != 0) return primary
        // Reached only on a tie; both values are cast to PlexItem, so T must be PlexItem at
        // runtime.
        return compareValues(
            (a as PlexItem).id,
            (b as PlexItem).id,
        )
    }
}
