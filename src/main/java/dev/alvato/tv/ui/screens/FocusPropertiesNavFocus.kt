package dev.alvato.tv.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import dev.alvato.tv.UiState

/**
 * Focus targets for a search scope chip: the nav rail, and either the results (when they were the
 * last pane used and are not empty) or the mic.
 */
internal class FocusPropertiesNavFocus(
    private val navFocus: FocusRequester,
    private val state: UiState,
    private val resultsGroup: FocusRequester,
    private val micFocus: FocusRequester,
    private val lastPaneResultsDelegate: Q.i0_2,
) : Function1<FocusProperties, Unit> {
    /**
     * p1.i and p1.a are set again on every focus-properties pass, so the choice below follows the
     * current results and last pane.
     */
    override fun invoke(p1: FocusProperties) {
        p1.i(navFocus)
        // Results are chosen only when they were the last pane and are non-empty. Otherwise the
        // mic is used, so an empty results group never becomes the target.
        p1.a(
            if (isLastPaneResults(lastPaneResultsDelegate) && state.searchResults.isNotEmpty()) {
                resultsGroup
            } else {
                micFocus
            },
        )
    }
}
