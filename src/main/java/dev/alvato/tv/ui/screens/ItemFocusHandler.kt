/*
 * Reacts to a card's focus changes by recording the focused card and scrolling its row to it in a
 * new coroutine.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import dev.alvato.tv.data.PlexItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ItemFocusHandler(
    private val item: PlexItem,
    private val scope: CoroutineScope,
    private val focusedItem: MutableState<PlexItem?>,
    private val rowState: LazyListState,
    private val itemIndex: Int,
) {
    operator fun invoke(focused: Boolean) {
        // Losing focus leaves the recorded item as it was.
        if (focused) {
            focusedItem.value = item
            scope.launch { ItemScrollEffect(rowState, itemIndex).run() }
        }
    }
}
