package dev.alvato.tv.ui

import dev.alvato.tv.data.PlexItem

/** Pure shaping of search results into ordered, typed grid sections. */
object SearchSections {

    /** Preferred presentation order for the kinds we know. */
    val order = listOf(
        "movie", "show", "episode", "artist", "album",
        "track", "playlist", "collection", "channel",
    )

    /** Drops empties, sorts by [order] (unknown kinds last), and de-dupes
     *  items by id within each section. */
    fun build(
        groups: List<Pair<String, List<PlexItem>>>,
        scope: String,
    ): List<Section> {
        val allowed = typesFor(scope)
        // A linked map keeps first-seen order, so kinds missing from order stay in that order
        // after the stable sort.
        val byKey = linkedMapOf<String, MutableList<PlexItem>>()
        for ((fallback, items) in groups) {
            for (item in items) {
                // Items without a type fall back to their group's type.
                val type = item.type.ifBlank { fallback }
                // A null set means an unscoped search keeps every type.
                if (allowed != null && type !in allowed) continue
                val bucket = byKey.getOrPut(type) { mutableListOf() }
                // The first item with an id wins within a type, but the same id can still appear
                // under two types.
                if (bucket.none { it.id == item.id }) bucket += item
            }
        }
        return byKey.entries
            .filter { it.value.isNotEmpty() }
            .sortedBy { order.indexOf(it.key).let { i -> if (i < 0) order.size else i } }
            .map { (type, items) -> Section(type, title(type), style(type), items) }
    }

    /** How wide the grid should be: posters tile denser than square
     *  artwork. Never below one column. */
    fun columns(style: Style, availableWidth: Float): Int {
        // A 12-unit gap sits between cells: width 1000 with posters gives (1000+12)/(112+12) = 8
        // columns, since 8×112 + 7×12 = 980 fits.
        return when (style) {
            Style.Poster -> 112f
            Style.Wide -> 208f
            Style.Circle, Style.Square -> 132f
            // Tracks list as full-width rows, so the width is ignored.
            Style.Row -> return 1
        }.let { cell ->
            (((availableWidth + 12f) / (cell + 12f)).toInt()).coerceAtLeast(1)
        }
    }

    /** Circle = people (artist), Square = albums, Row = tracks,
     *  Wide = landscape stills (episode/channel), Poster otherwise. */
    fun style(type: String): Style = when (type) {
        "artist" -> Style.Circle
        "album", "playlist" -> Style.Square
        "track" -> Style.Row
        "episode", "channel" -> Style.Wide
        else -> Style.Poster
    }

    fun title(type: String): String = when (type) {
        "movie" -> "Movies"
        "show" -> "Shows"
        "season" -> "Seasons"
        "episode" -> "Episodes"
        "artist" -> "Artists"
        "album" -> "Albums"
        "track" -> "Tracks"
        "playlist" -> "Playlists"
        "collection" -> "Collections"
        "channel" -> "Live TV"
        else -> type.replaceFirstChar { it.uppercase() }
    }

    /**
     * Which types belong in a scoped panel - null (all types) for any
     * other scope.
     */
    fun typesFor(scope: String): Set<String>? = when (scope) {
        "movie" -> setOf("movie", "collection")
        "show" -> setOf("show", "season", "episode")
        "music" -> setOf("artist", "album", "track", "playlist")
        "live" -> setOf("channel")
        else -> null
    }

    data class Section(
        val type: String,
        val title: String,
        val style: Style,
        val items: List<PlexItem>,
    )

    enum class Style { Poster, Wide, Circle, Square, Row }
}
