package dev.alvato.tv.ui.screens

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** Key handler for the Up Next row at {@code i}: on the first row, Back calls the close action. */
internal class CloseOnBackKey(
    private val i: Int,
    private val onClose: () -> Unit,
) : (KeyEvent) -> Boolean {
    /** Back closes the panel on key-down; both key-down and key-up are consumed. */
    override fun invoke(event: KeyEvent): Boolean = when {
        // Rows after the first return false, leaving Back to other handlers. Key-up is also
        // consumed, so the release is not handled elsewhere.
        i == 0 && event.key == Key.Back -> {
            if (event.type == KeyEventType.KeyDown) onClose()
            true
        }
        else -> false
    }
}
