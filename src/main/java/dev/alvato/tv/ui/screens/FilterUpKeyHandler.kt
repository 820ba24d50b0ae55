package dev.alvato.tv.ui.screens

import dev.alvato.tv.ui.DpadPolicy

private class FilterUpKeyHandler(
    private val thisItemsIndexed: y.c_2,
    private val libraryNav: j0.y_2,
) : Function1<w0.b_2, Boolean> {
    override fun invoke(event: w0.b_2): Boolean {
        // Key-down of the up direction on a filter chip.
        if (w0.c_2.b(w0.c_2.d(event), 2) && w0.a_2.a(w0.c_2.a(event.a.keyCode), w0.a_2.d)
        ) {
            val next = DpadPolicy.libraryUp(DpadPolicy.LibraryLevel.Filters)
            // Returning false leaves the key unconsumed, so other handlers still see it when
            // policy leads elsewhere.
            if (next != DpadPolicy.LibraryLevel.Nav) {
                return false
            }
            // Consumed only if moving focus to the library nav did not fail.
            return runCatching { j0.y_2.a(libraryNav) }.isSuccess
        }
        // Every other key or event type passes through unconsumed.
        return false
    }
}
