/*
 * Sorts PlexItems by mergeVariousArtistsScore, highest first, by passing b before a to
 * compareValues.
 */
package dev.alvato.tv.music

import dev.alvato.tv.data.PlexItem

import java.util.Comparator

class MergeVariousArtistsDescending : Comparator<PlexItem> {
    override fun compare(a: PlexItem, b: PlexItem): Int =
        compareValues(mergeVariousArtistsScore(b), mergeVariousArtistsScore(a))
}
