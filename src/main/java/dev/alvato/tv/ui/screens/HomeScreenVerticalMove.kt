package dev.alvato.tv.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

private suspend fun verticalMove(
    listState: LazyListState,
    next: Int,
    rowFocus: List<FocusRequester>,
) {
    // Scroll before focusing so the row exists when its FocusRequester is used; failures, such as
    // an index past rowFocus, are ignored.
    runCatching { listState.scrollToItem(next) }
    delay(48)
    runCatching { rowFocus[next].requestFocus() }
    delay(32)
    // Wacht tot de lopende scroll klaar is, hooguit ongeveer 600 ms.
    var elapsed = 0
    while (listState.isScrollInProgress && elapsed < 600) {
        delay(16)
        elapsed += 16
    }
    // Alleen bijsturen als de row niet precies bovenaan de lijst staat.
    if (listState.firstVisibleItemIndex != next || listState.firstVisibleItemScrollOffset != 0) {
        // Focusing can shift the list, so snap the row back to the top.
        runCatching { listState.scrollToItem(next) }
    }
}
