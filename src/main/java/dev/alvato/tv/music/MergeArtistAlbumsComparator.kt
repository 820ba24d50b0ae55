/*
 * Orders Plex items so that those whose id is in the catalog set sort first.
 */
package dev.alvato.tv.music

import dev.alvato.tv.data.PlexItem

private class MergeArtistAlbumsComparator(private val catalogIds: Set<String>) : Comparator<PlexItem> {
    /**
     * Items in the same group compare as equal, so the sort decides their relative order.
     */
    override fun compare(a: PlexItem, b: PlexItem): Int =
        compareValues(if (a.id in catalogIds) 0 else 1, if (b.id in catalogIds) 0 else 1)
}
