package dev.alvato.tv.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import dev.alvato.tv.ContinueWatchingRemoval
import dev.alvato.tv.UiState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/** Moves focus to the Continue Watching fallback row when the pending target has no card index. */
internal class HomeScreenFocusEffect(
    private val rowCount: Int,
    private val rowFocus: List<FocusRequester>,
    private val cwFocusAfter: MutableState<CwMenuTarget?>,
    private val st: UiState,
    private val navFocus: FocusRequester,
    private val listState: LazyListState,
) {
    /**
     * Only acts on a pending target with no card index, and always clears it once handled, so it
     * runs once per target.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        val pending = cwFocusAfter.value ?: return
        // Targets with a card index are left for the Continue Watching panel to apply and clear.
        if (pending.index >= 0) return
        // With no home rows the fallback is computed against zero rows.
        val targetSlot = ContinueWatchingRemoval.fallbackRow(
            pending.rowSlot,
            rowCount.takeUnless { st.homeRows.isEmpty() } ?: 0,
        )
        // Wait one frame before moving focus.
        withFrameNanos { }

        // A negative slot means no row to fall back to, so focus goes to the navigation instead.
        if (targetSlot < 0) {
            runCatching { navFocus.requestFocus() }
            cwFocusAfter.value = null
            return
        }

        // Scroll failures are ignored so the focus request and the clearing still run; a cancelled
        // effect stops here instead.
        runCatching { listState.animateScrollToItem(targetSlot) }
            .onFailure { if (it is CancellationException) scope.ensureActive() }

        rowFocus.getOrNull(targetSlot)?.let { requestFocusSoon(it) }
        // Cleared even when no requester exists for the slot, so the target is not retried.
        cwFocusAfter.value = null
    }
}
