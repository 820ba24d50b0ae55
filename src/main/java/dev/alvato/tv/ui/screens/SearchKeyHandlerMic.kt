package dev.alvato.tv.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.ui.focus.FocusRequester
import dev.alvato.tv.ui.DpadPolicy

/**
 * D-pad Up on a keyboard key moves focus to the mic when [DpadPolicy] routes Up from the keyboard to the query row.
 */
internal class SearchKeyHandlerMic(
    private val itemsIndexedScope: LazyGridItemScope,
    private val micFocus: FocusRequester,
) : Function1<w0.b_2, Boolean> {
    override fun invoke(p1: w0.b_2): Boolean {
        val event = p1.a
        val isUp = w0.c_2.b(w0.c_2.d(event), 2) &&
            w0.a_2.a(w0.c_2.a(event.keyCode), w0.a_2.d)
        // Any key that fails the Up check is left unconsumed, so normal grid movement still works.
        if (!isUp) {
            return false
        }
        val delegateReturns =
            DpadPolicy.searchUp(DpadPolicy.SearchTarget.Keyboard) == DpadPolicy.SearchTarget.Query
        // Focus moves to the mic only when the policy maps Keyboard to Query. A thrown
        // requestFocus yields false instead of crashing.
        return delegateReturns && runCatching { micFocus.requestFocus() }.isSuccess
    }
}
