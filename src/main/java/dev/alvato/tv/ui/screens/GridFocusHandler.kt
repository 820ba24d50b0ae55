package dev.alvato.tv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.DpadPolicy

/**
 * On gaining focus, records the cursor and the focused index, switches to the Grid level, reports the
 * focus, and asks for more items when the focused tile is within 12 of the loaded tail.
 */
internal class GridFocusHandler(
    private val gridCursor: IntArray,
    private val index: Int,
    private val onGridFocused: () -> Unit,
    private val onPosterFocused: (String, Int) -> Unit,
    private val item: PlexItem,
    private val posters: List<PlexItem>,
    private val onLoadMore: () -> Unit,
    private val focusedIndex: MutableState<Int>,
    private val level: MutableState<DpadPolicy.LibraryLevel>,
) {
    operator fun invoke(event: FocusState) {
        if (event.isFocused) {
            // Keeping the cursor in sync makes the key handler step from this tile.
            gridCursor[0] = index
            focusedIndex.value = index
            level.value = DpadPolicy.LibraryLevel.Grid
            onGridFocused.invoke()
            onPosterFocused.invoke(item.id, index)
            // Example: with 50 posters, focus on index 38 or later loads more. With 12 or fewer,
            // every focus does, so onLoadMore must tolerate repeated calls.
            val nearTail = index >= posters.size - 12
            if (nearTail) onLoadMore.invoke()
        }
    }
}
