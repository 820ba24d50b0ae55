package dev.alvato.tv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * After a short settle, if the jump bar still has focus, moves focus back to the grid tile at the
 * focused index (clamped to the list).
 */
internal class DelayedJumpFocus(
    private val jumpBarFocused: MutableState<Boolean>,
    private val focusRequesters: List<FocusRequester>,
    private val focusedIndex: MutableState<Int>,
) {
    suspend operator fun invoke() {
        // If the jump bar still holds focus after 700 ms, focus returns to the grid.
        delay(700)
        if (jumpBarFocused.value) {
            runCatching {
                // An empty list makes coerceIn throw; runCatching absorbs that.
                focusRequesters[focusedIndex.value
                    .coerceIn(0, focusRequesters.lastIndex)].requestFocus()
            }
        }
    }
}
