package dev.alvato.tv.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import dev.alvato.tv.HomeRow
import dev.alvato.tv.data.PlexItem
import kotlinx.coroutines.CoroutineScope

/**
 * Continue Watching panel item of the home list.
 */
internal class ContinueWatchingItem(
    private val cwRow: HomeRow,
    private val blurred: Bitmap?,
    private val onOpen: (PlexItem) -> Unit,
    private val focusCwIndex: Int,
    private val rowFocus: List<FocusRequester>,
    private val onRemoveFromContinueWatching: (suspend (PlexItem) -> Unit)?,
    private val cwFocusAfter: MutableState<CwMenuTarget?>,
    private val scope: CoroutineScope,
    private val navFocus: FocusRequester,
    private val listState: LazyListState,
    private val cwMenuBusy: MutableState<Boolean>,
    private val cwMenuError: MutableState<String?>,
    private val cwMenu: MutableState<CwMenuTarget?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
            // Only a target for this row's title with a card index is applied here. Others stay
            // pending for the focus effect.
            val pendingCwFocus = cwFocusAfter.value
                ?.takeIf { it.rowTitle == cwRow.title && it.index >= 0 }
            // While a target is pending, its index replaces focusCwIndex as the focused card.
            val forcedCwIndex = pendingCwFocus?.index
            // The panel takes row slot 0 for vertical moves and for its focus requester.
            val modifier = rowFocus.verticalMove(scope, navFocus, listState, 0)
                .then(rowFocus.getOrNull(0)?.let { Modifier.focusRequester(it) } ?: Modifier)
            // Remembered on the callback and row so the lambda keeps its identity across
            // recompositions.
            val menuKey = remember(onRemoveFromContinueWatching, cwRow) {
                { cwItem: PlexItem, index: Int ->
                    cwMenuKeyFor(cwRow, onRemoveFromContinueWatching, cwMenuBusy, cwMenuError, cwMenu, cwItem, index)
                }
            }
            // With no removal callback the panel gets no menu opener, so no menu can be opened.
            val onOpenMenu = if (onRemoveFromContinueWatching != null) {
                remember(onRemoveFromContinueWatching, cwRow) {
                    { cwItem: PlexItem, index: Int ->
                        onItemOpenMenu(cwRow, onRemoveFromContinueWatching, cwMenuBusy, cwMenuError, cwMenu, cwItem, index)
                    }
                }
            } else {
                null
            }
            // Keyed on the pending target so clearing compares against the very target this
            // composition applied.
            val onFocusApplied = remember(pendingCwFocus) {
                { clearMatchingTarget(pendingCwFocus, cwFocusAfter) }
            }
            ContinueWatchingPanel(
                cwRow,
                blurred,
                onOpen,
                forcedCwIndex ?: focusCwIndex,
                modifier,
                menuKey,
                onOpenMenu,
                onFocusApplied,
            )
    }

    private companion object {
        /**
         * The row slot passed is always 0, matching the panel's slot.
         */
        fun onItemOpenMenu(row: HomeRow, onOpenMenu: (suspend (PlexItem) -> Unit)?, cwMenuBusy: MutableState<Boolean>, cwMenuError: MutableState<String?>, cwMenu: MutableState<CwMenuTarget?>, item: PlexItem, index: Int) { openCwMenu(onOpenMenu, cwMenuBusy, cwMenuError, cwMenu, item, row, index, 0) }

        // Clears the pending focus target only if it is still the one this panel applied.
        fun clearMatchingTarget(target: CwMenuTarget?, cwFocusAfter: MutableState<CwMenuTarget?>) { if (cwFocusAfter.value === target && target != null) cwFocusAfter.value = null }

        fun cwMenuKeyFor(row: HomeRow, onOpenMenu: (suspend (PlexItem) -> Unit)?, cwMenuBusy: MutableState<Boolean>, cwMenuError: MutableState<String?>, cwMenu: MutableState<CwMenuTarget?>, item: PlexItem, index: Int): Modifier {
            return cwMenuKey(onOpenMenu, cwMenuBusy, cwMenuError, cwMenu, item, row, index, 0)
        }
    }
}
