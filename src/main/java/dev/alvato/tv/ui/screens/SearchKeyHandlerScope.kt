package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.focus.FocusRequester
import dev.alvato.tv.ui.DpadPolicy

/**
 * D-pad Up on the mic moves focus to the scope row when [DpadPolicy] routes Up from the query row there.
 */
internal class SearchKeyHandlerScope(
    private val rowScope: RowScope,
    private val scopeFocus: FocusRequester,
) : Function1<w0.b_2, Boolean> {
    override fun invoke(p1: w0.b_2): Boolean {
        val event = p1.a
        val isUp = w0.c_2.b(w0.c_2.d(event), 2) &&
            w0.a_2.a(w0.c_2.a(event.keyCode), w0.a_2.d)
        // Keys that fail the Up check return false and keep propagating.
        if (!isUp) {
            return false
        }
        val delegateReturns =
            DpadPolicy.searchUp(DpadPolicy.SearchTarget.Query) == DpadPolicy.SearchTarget.Scope
        // Policy routing and a focus request that does not throw must both hold. Otherwise false
        // is returned and the key passes on.
        return delegateReturns && runCatching { scopeFocus.requestFocus() }.isSuccess
    }
}
