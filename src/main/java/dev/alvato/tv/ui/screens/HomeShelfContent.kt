/*
 * Renders one titled home shelf as a horizontal LazyRow, picking a square-card layout or a regular
 * layout from the row's flag and item types. Recent-TV rows are first regrouped through ShowRules,
 * and the list index is offset by one when a continue-watching row sits above. In the regular
 * layout, rows that ContinueWatchingRemoval accepts (and that have a removal callback) get
 * per-item FocusRequesters plus a LaunchedEffect running FocusRowSuspend, which restores focus
 * after the shared cwFocusAfter target changes. Card drawing itself is left to LazyRowContent or
 * RowLazyContent.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import dev.alvato.tv.ContinueWatchingRemoval
import dev.alvato.tv.HomeRow
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.ShowRules
import dev.alvato.tv.ui.TvSafe
import dev.alvato.tv.ui.theme.Type
import kotlinx.coroutines.CoroutineScope

/**
 * Built once per list composition and invoked for each row item, taking the row's index into
 * items.
 */
internal class HomeShelfContent(
    private val items: List<HomeRow>,
    private val cwRow: HomeRow?,
    private val rowFocus: List<FocusRequester>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val onOpen: (PlexItem) -> Unit,
    private val onRemoveFromContinueWatching: ((PlexItem, (String?) -> Unit) -> Unit)?,
    private val navFocus: FocusRequester,
    private val focusedItem: MutableState<PlexItem?>,
    private val cwFocusAfter: MutableState<CwMenuTarget?>,
    private val cwMenuBusy: MutableState<Boolean>,
    private val cwMenuError: MutableState<String?>,
    private val cwMenu: MutableState<CwMenuTarget?>,
    private val parallaxTarget: MutableFloatState,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // index has to be a valid position in items. The caller passes indices from itemsIndexed
        // over the same list, so with a continue-watching row, row 0 gets idx 1.
        val row = this.items[index]
        // The continue-watching row, when present, occupies the first list slot.
        val idx = index + (if ((this.cwRow != null)) 1 else 0)
        // Only rows that ShowRules reports as recent TV are regrouped; every other row keeps its
        // item list as is.
        val shelfItems = (if (ShowRules.isRecentTvRow(row.title, row.items))
            ShowRules.groupRecentEpisodes(row.items)
        else
            row.items)
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp)) {
            Text(text = row.title, modifier = Modifier.padding(bottom = 4.dp), style = Type.section)
            // Each row item remembers its own horizontal scroll state, which LazyRowContent and
            // RowLazyContent both receive.
            val rowState = rememberLazyListState()
            val squareTypes = setOf("album", "playlist", "artist")
            // Music-only shelves use the square card layout.
            if (row.square || (shelfItems.isNotEmpty() && shelfItems.all { it.type in squareTypes })) {
                LazyRow(
                    state = rowState,
                    contentPadding = PaddingValues(TvSafe.focusGutter, 4.dp, TvSafe.focusGutter, 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Square shelves receive no removal callback or menu state, so they never
                    // offer continue-watching removal.
                    LazyRowContent(shelfItems, idx, rowFocus, scope, rowState, onOpen, navFocus, listState, focusedItem)(this)
                }
            } else {
                // Removal needs both a callback from the caller and a row that
                // ContinueWatchingRemoval accepts.
                val canRemove = onRemoveFromContinueWatching != null && ContinueWatchingRemoval.isRemovableRow(row)
                val itemIds = shelfItems.map { it.id }
                // Keyed on the item ids, so the requesters, one per item, are reused until the id
                // list changes.
                val itemFocus = remember(itemIds) { List(shelfItems.size) { FocusRequester() } }
                if (canRemove) {
                    // The effect restarts whenever the focus-after target or the shelf items
                    // change, and it runs only for removable rows.
                    LaunchedEffect(cwFocusAfter.value, shelfItems) {
                        FocusRowSuspend(row, itemFocus, cwFocusAfter, rowState)(this)
                    }
                }
                LazyRow(
                    state = rowState,
                    contentPadding = PaddingValues(TvSafe.focusGutter, 8.dp, TvSafe.focusGutter, 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // itemFocus is passed along so that each card can attach the requester that
                    // FocusRowSuspend may later focus.
                    RowLazyContent(
                        shelfItems,
                        row,
                        idx,
                        rowFocus,
                        canRemove,
                        itemFocus,
                        onRemoveFromContinueWatching,
                        scope,
                        rowState,
                        onOpen,
                        navFocus,
                        listState,
                        cwMenuBusy,
                        cwMenuError,
                        cwMenu,
                        focusedItem,
                        parallaxTarget,
                    )(this)
                }
            }
        }
    }
}
