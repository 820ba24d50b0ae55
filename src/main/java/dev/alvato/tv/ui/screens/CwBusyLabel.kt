/*
 * Renders the remove-action label as a single unwrapped line in the meta style, and picks its
 * wording from the busy flag fixed when the instance is built.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import dev.alvato.tv.ui.theme.Type

/**
 * Label of the remove action; shows a progress text while the removal runs.
 */
internal class CwBusyLabel(
    private val busy: Boolean,
) {
    @Composable
    operator fun invoke() {
        // busy is a constructor value, so the text changes only when a new CwBusyLabel is created;
        // softWrap off with maxLines 1 keeps the longer idle text on one line.
        Text(
            if (busy) "Removing\u2026" else "Remove from Continue Watching",
            Modifier.padding(horizontal = 22.dp, vertical = 12.dp),
            softWrap = false,
            maxLines = 1,
            style = Type.meta,
        )
    }
}
