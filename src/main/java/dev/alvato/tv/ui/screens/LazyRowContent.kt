package dev.alvato.tv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import dev.alvato.tv.data.PlexItem
import kotlinx.coroutines.CoroutineScope

internal class LazyRowContent(private val shown: List<PlexItem>, private val focusIndex: Int, private val rowFocus: List<FocusRequester>, private val scope: CoroutineScope, private val rowState: y.y_2, private val onOpen: ((PlexItem) -> Unit), private val navFocus: FocusRequester, private val listState: y.y_2, private val focusedItemDelegate: MutableState<PlexItem?>) : (y.r_2) -> Unit {
    override fun invoke(lazyRow: y.r_2) {
        // One content object serves every item, so all cards share the same row state and
        // callbacks.
        val content = RowItemContent(shown, focusIndex, rowFocus, scope, rowState, onOpen, navFocus, listState, focusedItemDelegate)
        (lazyRow as y.h_2).r(shown.size, ItemKeyProvider(ItemKeyFunction, shown), ItemTypeProvider(shown), Y.f_2(2039820996, content, true))
    }
}
