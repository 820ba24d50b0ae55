/*
 * Fills a home row's lazy list with one card per entry of shown. When invoked on a LazyListScope,
 * it bundles its captured row data, focus requesters, callbacks and mutable state holders into one
 * RowItemContent, then registers the items. Each item's key is its id, and its content type is
 * null. The state holders are passed on by reference, so item content reads and writes the same
 * holders the caller owns.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.HomeRow
import dev.alvato.tv.data.PlexItem
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

// Key of a card in a home row
private val rowItemKey: (Int, PlexItem) -> Any = { _, item -> item.id }

// Content of a home row's LazyRow
internal class RowLazyContent(
    private val shown: List<PlexItem>,
    private val row: HomeRow,
    private val focusIndex: Int,
    private val rowFocus: List<FocusRequester>,
    private val removable: Boolean,
    private val itemFocus: List<FocusRequester>,
    private val onRemoveFromContinueWatching: ((PlexItem, (String?) -> Unit) -> Unit)?,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val rowState: LazyListState,
    private val onOpen: (PlexItem) -> Unit,
    private val navFocus: FocusRequester,
    private val listState: LazyListState,
    private val cwMenuBusy: MutableState<Boolean>,
    private val cwMenuError: MutableState<String?>,
    private val cwMenu: MutableState<CwMenuTarget?>,
    private val focusedItem: MutableState<PlexItem?>,
    private val parallaxTarget: MutableFloatState,
) : Function1<LazyListScope, Unit> {
    override fun invoke(listScope: LazyListScope) {
        // Built once per invoke and shared by every item lambda below.
        val content = RowItemContent(
            shown, row, focusIndex, rowFocus, removable, itemFocus,
            onRemoveFromContinueWatching, scope, rowState, onOpen, navFocus,
            listState, cwMenuBusy, cwMenuError, cwMenu,
            focusedItem, parallaxTarget
        )
        // Count is shown.size, and keys are item ids, so ids in shown must be unique for the lazy
        // list to accept them.
        listScope.items(
            shown.size,
            key = RowItemKeyFunction(rowItemKey, shown),
            contentType = RowItemTypeFunction(shown),
            itemContent = { index -> content.invoke(this, index) },
        )
    }
}
