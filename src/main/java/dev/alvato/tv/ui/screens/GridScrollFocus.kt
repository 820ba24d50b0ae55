package dev.alvato.tv.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Scrolls the grid to [next], waits briefly, then moves focus to that item's requester.
 */
internal class GridScrollFocus(
    private val gridState: LazyGridState,
    private val next: Int,
    private val focusRequesters: List<FocusRequester>,
) {
    suspend operator fun invoke() {
        // A failed scroll is ignored so the focus attempt below still runs.
        runCatching { gridState.scrollToItem(next) }
        // Gives the grid about two frames at 60 fps to compose the target tile before its
        // requester is used.
        delay(32)
        // requestFocus throws while the tile's requester is not attached; that failure is
        // swallowed here.
        runCatching { focusRequesters[next].requestFocus() }
    }
}
