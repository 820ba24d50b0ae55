package dev.alvato.tv.ui.screens

/**
 * The genre requester is used whenever genres are shown; the grid entry is consulted only when
 * they are hidden.
 */
private class FocusLibraryNav(
    private val libraryNav: j0.y_2,
    private val showGenres: Boolean,
    private val genreFocus: j0.y_2,
    private val focusRequesters: List<j0.y_2>,
    private val gridState: z.y_2,
    private val gridCursor: IntArray,
) : Function1<j0.r_2, Unit> {
    override fun invoke(properties: j0.r_2) {
        properties.i(libraryNav)
        if (showGenres) {
            properties.a(genreFocus)
        } else {
            // The grid entry may not be available yet; leave the target untouched then.
            `LibraryScreen$gridEntry`(focusRequesters, gridState, gridCursor)?.let { properties.a(it) }
        }
    }
}
