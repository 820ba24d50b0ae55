/*
 * Reacts to focus changes on the filter chip at index. When b() is true, it stores
 * LibraryLevel.Filters through LibraryScreen$lambda$80 and calls onFilterFocused, then hands
 * FilterRowScroll for this index to filterScope.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.ui.DpadPolicy

private class FilterChipFocusHandler(
    private val onFilterFocused: Function0<Unit>,
    private val filterScope: S2.B_2,
    private val levelDelegate: Q.i0_2,
    private val filterRow: y.y_2,
    private val index: Int,
) : Function1<j0.D_2, Unit> {
    override fun invoke(focusState: j0.D_2): Unit {
        // The cast assumes every focus state is a j0.E_2; any other type throws
        // ClassCastException.
        if ((focusState as j0.E_2).b()) {
            `LibraryScreen$lambda$80`(levelDelegate, DpadPolicy.LibraryLevel.Filters)
            onFilterFocused.invoke()
            // Bring the focused chip into view in the filter row.
            S2.E_2.m(filterScope, null, null, FilterRowScroll(filterRow, index), 3)
        }
    }
}
