package dev.alvato.tv.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import dev.alvato.tv.data.PlexItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles a key-down on the 4-column grid: Right on the right column focuses the jump bar, and up/down
 * move one row while keeping the column. Other keys are not consumed. Returns whether the event was
 * consumed.
 */
internal class GridKeyHandler(
    private val showJump: Boolean,
    private val index: Int,
    private val posters: List<PlexItem>,
    private val gridCursor: IntArray,
    private val thisItemsIndexed: LazyGridItemScope,
    private val filterScope: CoroutineScope,
    private val jumpFocus: FocusRequester,
    private val showGenres: Boolean,
    private val genreFocus: FocusRequester,
    private val filterFocus: FocusRequester,
    private val gridState: LazyGridState,
    private val focusRequesters: List<FocusRequester>,
) {
    operator fun invoke(event: KeyEvent): Boolean {
        // Only key-down is handled, so key-up events always pass through unconsumed.
        if (event.type != KeyEventType.KeyDown) return false

        // Right on the right column (or on the last item) focuses the jump bar.
        if (event.key == Key.DirectionRight && showJump) {
            // With 4 columns, indices 3, 7, 11… are the right column; the last item also counts
            // because a short final row has nothing to its right.
            val isRightColumn = index % 4 == 3 || index == posters.lastIndex
            if (isRightColumn) {
                gridCursor[0] = index
                // The cursor remembers this tile for the return from the jump bar; a thrown focus
                // request leaves the event unconsumed.
                return runCatching { jumpFocus.requestFocus() }.isSuccess
            }
        }
        // Up / Down steps one row in the same column.
        val rowStep = when {
            event.key == Key.DirectionUp -> -4
            event.key == Key.DirectionDown -> 4
            else -> return false
        }
        // Step from the recorded cursor when it is valid, else from this tile.
        val cursor = gridCursor[0].takeIf { posters.indices.contains(it) } ?: index
        val next = cursor + rowStep
        // Up on the top row of the grid focuses the Genre chip when shown, else the filter tab.
        if (event.key == Key.DirectionUp &&
            cursor < 4
        ) {
            gridCursor[0] = cursor
            val topTarget = if (showGenres) genreFocus else filterFocus
            return runCatching { topTarget.requestFocus() }.isSuccess
        }
        // Example: with 10 posters, Down from 7 gives 11, which is not consumed.
        if (next < 0 || next >= posters.size) return false
        gridCursor[0] = next
        // Scrolling comes first because the tile at next may not be composed yet; this runs in a
        // coroutine because invoke is not suspending.
        filterScope.launch { GridScrollFocus(gridState, next, focusRequesters).invoke() }
        return true
    }
}
