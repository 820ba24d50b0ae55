/*
 * Reacts to a card gaining focus by recording its item as focused, flipping a parallax offset and
 * launching an instant scroll that brings the card's index into view. Losing focus changes
 * nothing.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import dev.alvato.tv.data.PlexItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FocusChangeHandler(private val item: PlexItem, private val scope: CoroutineScope, private val focusedItemDelegate: MutableState<PlexItem?>, private val parallaxTargetDelegate: MutableFloatState, private val rowState: LazyListState, private val itemIndex: Int) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        if (focused) {
            focusedItemDelegate.value = item
            // The sign alternates on each focus: a value of 0 or -28 becomes 28, and 28 becomes
            // -28.
            parallaxTargetDelegate.floatValue = if (parallaxTargetDelegate.floatValue <= 0f) 28f else -28f
            scope.launch(block = FocusItemSuspend(rowState, itemIndex))
        }
    }
}
