/*
 * Keeps the TV screens' focus moves as pure lookups that hold no state. A key handler passes in
 * the current row, target or level and moves focus to the value returned. Null means focus stays
 * where it is. The search and library moves follow fixed ladders, and Back always yields an
 * action.
 */
package dev.alvato.tv.ui

/**
 * D-pad navigation rules, as plain functions that the key handlers ask and
 * then act on.
 */
object DpadPolicy {

    /** Whether re-selecting Home scrolls back to the top: only when the list
     *  was scrolled away from its initial position. */
    fun homeReselectScrollsToTop(scrolledFromInitial: Boolean): Boolean = scrolledFromInitial

    /** The next row up or down among `itemCount` rows, without wrapping; null
     *  when `row` or the next row is out of range. */
    fun verticalRow(row: Int, itemCount: Int, up: Boolean): Int? {
        // A zero or negative count, or a row already out of range, gives null before any move is
        // tried.
        if (itemCount <= 0 || row !in 0 until itemCount) return null
        // With itemCount 3, row 2 moving down gives 3, which is rejected. Row 0 moving up gives
        // -1, also rejected, so the ends never wrap.
        val next = if (up) row - 1 else row + 1
        return next.takeIf { it in 0 until itemCount }
    }

    /**
     * The search screen's up-traversal: Keyboard -> Query -> Scope -> Nav.
     * `Nav` is the top; `up` there yields null (stay).
     */
    enum class SearchTarget { Nav, Scope, Query, Keyboard }

    /**
     * Each step climbs one target toward Nav, and only the upward direction is defined here.
     */
    fun searchUp(from: SearchTarget): SearchTarget? = when (from) {
        SearchTarget.Keyboard -> SearchTarget.Query
        SearchTarget.Query -> SearchTarget.Scope
        SearchTarget.Scope -> SearchTarget.Nav
        SearchTarget.Nav -> null
    }

    /**
     * Vertical moves between the Library's levels: Nav above Filters above
     * Grid. Moving past either end yields null (no target).
     */
    fun libraryDown(level: LibraryLevel) = when (level) {
        // The inferred return type is nullable, so callers must handle Grid giving no target.
        LibraryLevel.Nav -> LibraryLevel.Filters
        LibraryLevel.Filters -> LibraryLevel.Grid
        LibraryLevel.Grid -> null
    }

    /**
     * This mirrors libraryDown, so going down and then up returns to the starting level.
     */
    fun libraryUp(level: LibraryLevel) = when (level) {
        LibraryLevel.Nav -> null
        LibraryLevel.Filters -> LibraryLevel.Nav
        LibraryLevel.Grid -> LibraryLevel.Filters
    }

    /**
     * The Back unwind: Back climbs one level at a time — Grid->Filters,
     * Filters->Nav, Nav->Home.
     */
    fun libraryBack(level: LibraryLevel) = when (level) {
        // Unlike libraryUp, this never returns null. At Nav, Back leaves for Home instead of
        // staying.
        LibraryLevel.Grid -> LibraryBack.ToFilters
        LibraryLevel.Filters -> LibraryBack.ToNav
        LibraryLevel.Nav -> LibraryBack.GoHome
    }

    /**
     * Picks the first non-blank phrase from a voice result, trimmed. Returns
     * the phrase to apply, or null to skip.
     */
    fun consumeVoiceResult(phrases: List<String>?): String? {
        // For example, [" ", " play movie "] gives "play movie". A null list, an empty list or an
        // all-blank list gives null.
        val candidate = phrases?.firstOrNull { !it.isBlank() }?.trim()
        return candidate?.takeIf { it.isNotEmpty() }
    }

    /**
     * Movement comes from the explicit when-mappings above, not from the declaration order.
     */
    enum class LibraryLevel { Grid, Filters, Nav }
    enum class LibraryBack { ToFilters, ToNav, GoHome }
}
