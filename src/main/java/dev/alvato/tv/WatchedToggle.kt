package dev.alvato.tv

import dev.alvato.tv.data.PlexItem

/** Watched state of an item as toggleWatched reads and flips it. */
object WatchedToggle {

    /** A show or season is watched when every episode is; anything else once it has a view. */
    fun isWatched(item: PlexItem): Boolean =
        if (item.type == "show" || item.type == "season") {
            item.leafCount != null && item.leafCount > 0 && (item.viewedLeafCount ?: 0) >= item.leafCount
        } else {
            item.viewCount > 0
        }

    /** The item with its watched state flipped locally, as when the server gives no metadata back. */
    fun flipped(item: PlexItem): PlexItem {
        val watched = !isWatched(item)
        return item.copy(
            viewCount = if (watched) 1 else 0,
            viewOffset = if (watched) 0.0 else item.viewOffset,
            viewedLeafCount = if (item.leafCount == null) item.viewedLeafCount else if (watched) item.leafCount else 0,
        )
    }

    /** The Home rows with every copy of [updated] replaced by it. */
    fun applyToHome(rows: List<HomeRow>, updated: PlexItem): List<HomeRow> =
        rows.map { row -> row.copy(items = row.items.map { if (it.id == updated.id) updated else it }) }
}
