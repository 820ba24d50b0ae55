/*
 * Passes activeIndex to seasonListState.f, but only while state.seasons is nonempty. Any exception
 * from f is caught by runCatching and dropped.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.UiState
import kotlinx.coroutines.CoroutineScope
import y.y_2

private class SeasonScrollAction(
    private val state: UiState,
    private val seasonListState: y_2,
    private val activeIndex: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (state.seasons.isNotEmpty()) {
            // A failed scroll is ignored
            runCatching { seasonListState.f(activeIndex) }
        }
    }
}
