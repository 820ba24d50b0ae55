/*
 * Draws one home-row card. It sizes the card from the row's posters flag, then chains the
 * verticalMove modifier, the row's requester on the first card, and, in removable rows, a per-card
 * requester plus the cwMenuKey modifier. Everything then goes to MediaCard with a
 * FocusChangeHandler and an open action.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import dev.alvato.tv.HomeRow
import dev.alvato.tv.data.PlexItem
import kotlinx.coroutines.CoroutineScope

// Content of one card in a home row's LazyRow
internal class RowItemContent(
    private val items: List<PlexItem>,
    private val row: HomeRow,
    private val focusIndex: Int,
    private val rowFocus: List<FocusRequester>,
    private val removable: Boolean,
    private val itemFocus: List<FocusRequester>,
    private val onRemoveFromContinueWatching: ((PlexItem, (String?) -> Unit) -> Unit)?,
    private val scope: CoroutineScope,
    private val rowState: LazyListState,
    private val onOpen: (PlexItem) -> Unit,
    private val navFocus: FocusRequester,
    private val listState: LazyListState,
    private val cwMenuBusy: MutableState<Boolean>,
    private val cwMenuError: MutableState<String?>,
    private val cwMenu: MutableState<CwMenuTarget?>,
    private val focusedItem: MutableState<PlexItem?>,
    private val parallaxTarget: MutableFloatState,
) {
    @Composable
    fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        val wide = row.posters
        // Poster rows use portrait 108×162 dp cards, and other rows use landscape 220×124 dp
        // cards.
        val w = if (wide) 108.dp else 220.dp
        val h = if (wide) 162.dp else 124.dp
        var itemMod: Modifier = verticalMove(rowFocus, scope, navFocus, listState, focusIndex)
        // The first card of the row takes the row's focus requester
        var firstMod: Modifier = Modifier
        if (index == 0) {
            // getOrNull leaves the modifier empty when focusIndex has no requester, so a short
            // rowFocus list cannot throw here.
            val f = rowFocus.getOrNull(focusIndex)
            f?.let { firstMod = Modifier.focusRequester(it) }
        }
        itemMod = itemMod.then(firstMod)
        var cornerMod: Modifier = Modifier
        if (removable) {
            // FocusRowSuspend uses this per-index requester to refocus the card after the menu. A
            // missing requester is skipped, but cwMenuKey still applies.
            val f = itemFocus.getOrNull(index)
            f?.let { cornerMod = Modifier.focusRequester(it) }
            cornerMod = cornerMod.then(
                cwMenuKey(
                    onRemoveFromContinueWatching, cwMenuBusy, cwMenuError, cwMenu,
                    item, row, index, focusIndex
                )
            )
        }
        itemMod = itemMod.then(cornerMod)
        // Focus goes through FocusChangeHandler, so focusing a card also scrolls its row and
        // updates both the focused item and the parallax target.
        MediaCard(
            item, wide, itemMod, w, h,
            onHoverChange = FocusChangeHandler(item, scope, focusedItem, parallaxTarget, rowState, index),
            onClick = { onOpen(item) },
        )
    }
}

