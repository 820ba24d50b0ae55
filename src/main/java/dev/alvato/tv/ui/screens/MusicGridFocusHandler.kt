/*
 * On gaining focus, reports this cell's index and, near the end of items, calls onNearEnd.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.ui.focus.FocusState
import dev.alvato.tv.data.PlexItem

internal class MusicGridFocusHandler(
    private val onItemFocused: (Int) -> Unit,
    private val index: Int,
    private val onNearEnd: (() -> Unit)?,
    private val items: List<PlexItem>,
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        if (!focusState.isFocused) return
        onItemFocused(index)
        // With 40 items, focusing any index from 32 to 39 calls onNearEnd, and does so again on
        // each focus.
        if (onNearEnd != null && index >= items.size - 8) onNearEnd()
    }
}
