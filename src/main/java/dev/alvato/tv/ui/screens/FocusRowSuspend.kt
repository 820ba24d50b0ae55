/*
 * Returns focus to a card after the continue-watching menu: a pending target applies only to the
 * row it names, is clamped to the row's requesters, scrolled to with animation, focused, then
 * cleared.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import dev.alvato.tv.HomeRow
import kotlinx.coroutines.CoroutineScope

internal class FocusRowSuspend(private val row: HomeRow, private val itemFocus: List<FocusRequester>, private val cwFocusAfterDelegate: MutableState<CwMenuTarget?>, private val rowState: LazyListState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val focus = cwFocusAfterDelegate.value ?: return
        // These early returns leave the target pending, so the row whose title matches can still
        // consume it.
        if (focus.rowTitle != row.title || focus.index < 0 || itemFocus.isEmpty()) return
        // For example, index 7 with five requesters becomes 4.
        val target = focus.index.coerceIn(0, itemFocus.lastIndex)
        runCatching { rowState.animateScrollToItem(target) }
        val requester = itemFocus[target]
        requestFocusSoon(requester)
        cwFocusAfterDelegate.value = null
    }
}
