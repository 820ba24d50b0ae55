/*
 * Handles a click on the filter chip named label. It first gives filterDelegate and label to
 * LibraryScreen$lambda$60, then zeroes the shared grid cursor and hands FilterGridReset to
 * filterScope, and finally reports label to onFilter.
 */
package dev.alvato.tv.ui.screens

private class FilterChipClick(
    private val label: String,
    private val gridCursor: IntArray,
    private val filterScope: S2.B_2,
    private val onFilter: Function1<String?, Unit>,
    private val filterDelegate: Q.i0_2,
    private val gridState: z.y_2,
    private val genreFocus: j0.y_2,
) : Function0<Unit> {
    override fun invoke(): Unit {
        `LibraryScreen$lambda$60`(filterDelegate, label)

        // The same cursor array is read by LibraryScreen$gridEntry, so zeroing it here changes
        // which entry later lookups return.
        gridCursor[0] = 0
        S2.E_2.m(filterScope, null, null, FilterGridReset(gridState), 3)
        onFilter.invoke(label)

        // Only the exact label "Genre" also starts GenreFocusDelayed on the same scope.
        if (label == "Genre") {
            S2.E_2.m(filterScope, null, null, GenreFocusDelayed(genreFocus), 3)
        }
    }
}
