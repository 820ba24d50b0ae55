/*
 * Fills a LazyRow with the shown items. One SquareItemContent is built per call and shared by
 * every slot, keys come from item ids, and content types come from ItemTypeProvider.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import dev.alvato.tv.data.PlexItem
import kotlinx.coroutines.CoroutineScope

internal class LazyRowContent(private val shown: List<PlexItem>, private val focusIndex: Int, private val rowFocus: List<FocusRequester>, private val scope: CoroutineScope, private val rowState: LazyListState, private val onOpen: ((PlexItem) -> Unit), private val navFocus: FocusRequester, private val listState: LazyListState, private val focusedItemDelegate: MutableState<PlexItem?>) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        val content = SquareItemContent(shown, focusIndex, rowFocus, scope, rowState, onOpen, navFocus, listState, focusedItemDelegate)
        // Each slot passes its own LazyItemScope as this, together with its index, into the shared
        // content, so the slot count always equals shown.size.
        lazyRow.items(shown.size, ItemKeyProvider(ItemKeyFunction, shown), ItemTypeProvider(shown)) { index -> content.invoke(this, index) }
    }
}
