/*
 * Passes activeFilterFocus to properties.i, then passes the grid entry from
 * LibraryScreen$gridEntry to properties.a, but only when that lookup returns non-null.
 */
package dev.alvato.tv.ui.screens

private class ActiveFilterFocusProperties(
    private val activeFilterFocus: j0.y_2,
    private val focusRequesters: List<j0.y_2>,
    private val gridState: z.y_2,
    private val gridCursor: IntArray,
) : Function1<j0.r_2, Unit> {
    override fun invoke(properties: j0.r_2): Unit {
        properties.i(activeFilterFocus)
        `LibraryScreen$gridEntry`(focusRequesters, gridState, gridCursor)?.let { properties.a(it) }
    }
}
