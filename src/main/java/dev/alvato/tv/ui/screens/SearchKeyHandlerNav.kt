package dev.alvato.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester
import dev.alvato.tv.ui.DpadPolicy

/**
 * D-pad Up on a scope chip moves focus to the nav rail when [DpadPolicy] routes Up from the scope row there.
 */
internal class SearchKeyHandlerNav(
    private val itemsIndexedScope: LazyItemScope,
    private val navFocus: FocusRequester,
) : Function1<w0.b_2, Boolean> {
    override fun invoke(p1: w0.b_2): Boolean {
        val event = p1.a
        val isUp = w0.c_2.b(w0.c_2.d(event), 2) &&
            w0.a_2.a(w0.c_2.a(event.keyCode), w0.a_2.d)
        // Returning false leaves the key event unhandled, so other handlers still receive it.
        if (!isUp) {
            return false
        }
        val delegateReturns =
            DpadPolicy.searchUp(DpadPolicy.SearchTarget.Scope) == DpadPolicy.SearchTarget.Nav
        // If requestFocus throws, the failure becomes false and the key is not consumed. A policy
        // that routes elsewhere also returns false.
        return delegateReturns && runCatching { navFocus.requestFocus() }.isSuccess
    }
}
