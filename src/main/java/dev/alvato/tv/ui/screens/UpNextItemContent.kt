/*
 * Renders one Up Next row as an FgTrackRow, building its semantics, Back-key and click handlers
 * from the row index. Only the row at the current index, clamped to the queue's range, receives
 * the shared focus requester.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.semantics.semantics
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.components.FgTrackRow

/**
 * Builds the Up Next track row for index {@code i}: its semantics come from
 * [PlayingLabelSemantics], and the row at the clamped current index gets [firstFocus].
 */
internal class UpNextItemContent(
    private val items: List<*>,
    private val sameArtist: Boolean,
    private val current: Int,
    private val queue: List<*>,
    private val firstFocus: FocusRequester,
    private val onClose: () -> Unit,
    private val onPlay: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i] as PlexItem
        val showTitle = if(sameArtist) null else item.showTitle

        val isCurrent = i == current
        // With current = 7 and queue.lastIndex = 4, row 4 gets firstFocus; a negative current
        // clamps to 0. An empty queue makes coerceIn(0, -1) throw, so at least one queued item is
        // required.
        val focusRequester = if (i == current.coerceIn(0, queue.lastIndex)) firstFocus else null
        // Keyed on their inputs, these handler objects are reused across recompositions until the
        // index, current index, item or callbacks change.
        val label = remember(i, current, item) { PlayingLabelSemantics(i, current, item) }
        val onKeyEvent = remember(i, onClose) { CloseOnBackKey(i, onClose) }
        val onClick = remember(onPlay, i) { PlayClickAction(onPlay, i) }

        FgTrackRow(
            title = item.title,
            modifier = Modifier
                .semantics(properties = label)
                .onKeyEvent(onKeyEvent),
            index = i,
            showTitle = showTitle,
            duration = item.duration,
            active = isCurrent,
            focused = true,
            focusRequester = focusRequester,
            onClick = onClick,
        )
    }
}
