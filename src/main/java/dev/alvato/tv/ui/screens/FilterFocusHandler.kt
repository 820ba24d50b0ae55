/*
 * Does the same level update as the chip handler, without scrolling: when b() is true it stores
 * LibraryLevel.Filters via levelDelegate, then calls onFilterFocused.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.ui.DpadPolicy

private class FilterFocusHandler(
    private val onFilterFocused: Function0<Unit>,
    private val levelDelegate: Q.i0_2,
) : Function1<j0.D_2, Unit> {
    override fun invoke(focusState: j0.D_2): Unit {
        if ((focusState as j0.E_2).b()) {
            `LibraryScreen$lambda$80`(levelDelegate, DpadPolicy.LibraryLevel.Filters)
            onFilterFocused.invoke()
        }
    }
}
