/*
 * Renders one recording card in a lazy list and wires it into focus navigation. The remembered
 * recIndex decides which card carries recFocus. Every card sends up-navigation to the active tab.
 * Gaining focus stores the card's index and may ask for more recordings.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import dev.alvato.tv.UiState
import dev.alvato.tv.data.PlexItem

class RecordingItemContent(
    private val items: kotlin.collections.List<PlexItem>,
    private val state: UiState,
    private val recFocus: FocusRequester,
    private val activeTabFocus: FocusRequester,
    private val onLoadMoreRec: () -> Unit,
    private val onOpenRecording: (PlexItem) -> Unit,
    private val recIndex: MutableState<Int>,
) {
    @Composable
    operator fun invoke(index: Int) {
        val item = items[index]
        var modifier: Modifier = Modifier
        // Clamps a stale index: with recIndex 7 and five recordings, lastIndex is 4, so card 4
        // gets the requester; an empty list gives -1 and no card gets it.
        val focusedIdx = recIndex.value.coerceAtMost(state.liveRecordings.lastIndex)
        if (index == focusedIdx) modifier = modifier.focusRequester(recFocus)
        modifier = modifier.focusProperties { up = activeTabFocus }
        modifier =
            modifier.onFocusChanged { focusState ->
                if (focusState.isFocused) {
                    recIndex.value = index
                    // Focusing the final recording, such as index 19 of 20, requests the next
                    // batch.
                    if (index >= state.liveRecordings.lastIndex) onLoadMoreRec()
                }
            }
        MediaCard(item, true, modifier, 150.dp, onClick = { onOpenRecording(item) })
    }
}
