/*
 * Returns true only when it moved focus itself; any other key, column or row returns false, so the
 * grid's default navigation handles the event.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import dev.alvato.tv.data.PlexItem

// Moves focus out of the six-column grid from its last column or its first row.
internal class MusicGridKeyHandler(
    private val rightTarget: FocusRequester?,
    private val index: Int,
    private val items: List<PlexItem>,
    private val thisGridItemsIndexed: LazyGridItemScope,
    private val upTarget: FocusRequester?,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionRight && rightTarget != null) {
            // Index 11 is in the last column since 11 % 6 == 5; the final item also qualifies
            // mid-row, such as index 13 of 14 items.
            if (index % 6 == 5 || index == items.lastIndex) {
                // If requestFocus throws, the result is false and the event falls through.
                return runCatching { rightTarget?.requestFocus(); true }.getOrDefault(false)
            }
        }
        if (event.type != KeyEventType.KeyDown || event.key != Key.DirectionUp) return false
        // Only indices 0 to 5, the first row, go on to upTarget.
        if (index >= 6) return false
        val rf = upTarget ?: return false
        return runCatching { rf.requestFocus(); true }.getOrDefault(false)
    }
}
