/*
 * Chooses the poster badge for Plex items and reshapes a recent-TV row so that its episodes and
 * seasons become one "show" item per show. recentShowIds collects the show ids an episode or
 * season points to, and showUnwatchedCount gives a show's remaining episode count.
 * withShowUnwatched writes those counts onto episodes and seasons as showUnwatched.
 * groupRecentEpisodes prefers that value when it sets recentUnwatched on each grouped show, and
 * badge checks recentUnwatched before anything else.
 */
package dev.alvato.tv.ui

import dev.alvato.tv.data.PlexItem

object ShowRules {
    /**
     * The first match wins, so a non-null recentUnwatched overrides both the series counts and
     * viewCount.
     */
    fun badge(item: PlexItem): PosterBadge = when {
        item.recentUnwatched != null -> forRecent(item.recentUnwatched)
        item.type == "show" -> forSeries(item.leafCount, item.viewedLeafCount)
        item.viewCount > 0 -> PosterBadge.Watched
        else -> PosterBadge.None
    }

    /**
     * A count of zero or below shows Watched; for example, 3 gives Count(3).
     */
    fun forRecent(recentUnwatched: Int): PosterBadge =
        if (recentUnwatched <= 0) PosterBadge.Watched else PosterBadge.Count(recentUnwatched)

    /**
     * For example, leafCount 10 with viewedLeafCount 7 gives Count(3), viewedLeafCount 12 gives
     * Watched, and a null or zero leafCount gives None.
     */
    fun forSeries(leafCount: Int?, viewedLeafCount: Int?): PosterBadge = when {
        leafCount == null || leafCount <= 0 -> PosterBadge.None
        (viewedLeafCount ?: 0) >= leafCount -> PosterBadge.Watched
        else -> (leafCount - (viewedLeafCount ?: 0))
            .takeIf { it > 0 }
            ?.let(PosterBadge::Count)
            ?: PosterBadge.None
    }

    /** Collapses recent episodes and seasons into one "show" entry per show, keeping other items after them. */
    fun groupRecentEpisodes(items: List<PlexItem>): List<PlexItem> {
        // Episodes belong to a show through grandparentId and seasons through parentId; one with a
        // blank id lands in neither grouped nor others, so it is left out of the result.
        val episodes = items.filter { it.type == "episode" && !it.grandparentId.isNullOrBlank() }
        val seasons = items.filter { it.type == "season" && !it.parentId.isNullOrBlank() }
        // Nothing can be grouped, so the input list comes back unchanged.
        if (episodes.isEmpty() && seasons.isEmpty()) return items
        // Ids keep first-seen order, episodes before seasons; the sort below is stable, so this
        // order settles ties.
        val showIds = (episodes.map { it.grandparentId!! } + seasons.map { it.parentId!! }).distinct()
        val grouped = showIds
            .map { showId ->
                val episodeMembers = episodes.filter { it.grandparentId == showId }
                val seasonMembers = seasons.filter { it.parentId == showId }
                val members = episodeMembers + seasonMembers
                // The newest member by addedAtSec (missing counts as 0) is the base item, with
                // ties going to the greater id.
                val representative = members.maxWith(compareBy<PlexItem> { it.addedAtSec ?: 0L }.thenBy { it.id })
                // A showUnwatched value wins; otherwise unwatched episodes are added to each
                // season's clamped remainder, so 2 unwatched episodes plus a season with 8 leaves
                // and 5 viewed gives 5.
                val unwatched = members.firstNotNullOfOrNull { it.showUnwatched }
                    ?: (episodeMembers.count { it.viewCount == 0 } +
                        seasonMembers.sumOf { ((it.leafCount ?: 0) - (it.viewedLeafCount ?: 0)).coerceAtLeast(0) })
                val title = members.firstNotNullOfOrNull { it.showTitle?.takeIf { showTitle -> showTitle.isNotBlank() } }
                    ?: representative.title
                // An episode thumbnail is preferred over a season one.
                val thumb = episodeMembers.firstNotNullOfOrNull { it.thumb }
                    ?: seasonMembers.firstNotNullOfOrNull { it.thumb }
                    ?: representative.thumb
                // Fields not set here, such as addedAtSec, come from the representative item.
                representative.copy(
                    id = showId,
                    type = "show",
                    title = title,
                    showTitle = title,
                    thumb = thumb,
                    art = members.firstNotNullOfOrNull { it.art } ?: representative.art,
                    clearLogo = members.firstNotNullOfOrNull { it.clearLogo },
                    recentUnwatched = unwatched,
                    seasonEpisode = null,
                    summary = null,
                    viewCount = 0,
                )
            }
        // Items that are not episodes or seasons keep their input order and follow the grouped
        // shows.
        val others = items.filterNot { it.type == "episode" || it.type == "season" }
        // false sorts before true, so shows with unwatched episodes come first, then newest first.
        return grouped.sortedWith(
            compareBy<PlexItem> { (it.recentUnwatched ?: 0) == 0 }
                .thenByDescending { it.addedAtSec ?: 0L },
        ) + others
    }

    /**
     * The title prefix must match exactly, and the row needs at least one episode or season.
     */
    fun isRecentTvRow(title: String, items: List<PlexItem>): Boolean =
        title.startsWith("Recently Added TV") &&
            items.any { it.type == "episode" || it.type == "season" }

    /**
     * Blank ids are skipped, and duplicates are removed in first-seen order.
     */
    fun recentShowIds(items: List<PlexItem>): List<String> =
        items.mapNotNull { item ->
            when (item.type) {
                "episode" -> item.grandparentId?.takeIf { it.isNotBlank() }
                "season" -> item.parentId?.takeIf { it.isNotBlank() }
                else -> null
            }
        }.distinct()

    /**
     * Returns null when leafCount is unknown; otherwise 10 leaves with 12 viewed clamps to 0.
     */
    fun showUnwatchedCount(show: PlexItem): Int? =
        show.leafCount?.let { (it - (show.viewedLeafCount ?: 0)).coerceAtLeast(0) }

    fun withShowUnwatched(items: List<PlexItem>, counts: Map<String, Int>): List<PlexItem> {
        if (counts.isEmpty()) return items
        return items.map { item ->
            val showId = when (item.type) {
                "episode" -> item.grandparentId
                "season" -> item.parentId
                else -> null
            }
            // Items that are not an episode or season, or whose show id has no count, are returned
            // as they are.
            val count = showId?.let(counts::get) ?: return@map item
            item.copy(showUnwatched = count)
        }
    }
}
