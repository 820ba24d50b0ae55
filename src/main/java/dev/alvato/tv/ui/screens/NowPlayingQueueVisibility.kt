/*
 * Shows the up-next queue by handing the queue, current index, focus requester and play callback
 * to UpNextPanel. It also supplies the dismiss action, which hides the queue by setting showQueue
 * to false and then tries to move focus back to the play button.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import dev.alvato.tv.data.PlexItem

@Composable
private fun AnimatedVisibilityScope.QueuePanel(
    queue: List<PlexItem>,
    queueIndex: Int,
    queueFocus: FocusRequester,
    onPlayIndex: (Int) -> Unit,
    showQueue: MutableState<Boolean>,
    playFocus: FocusRequester,
) {
    UpNextPanel(queue, queueIndex, queueFocus, onPlayIndex) {
        // runCatching swallows the exception requestFocus throws when the requester is not
        // attached to a focusable node.
        showQueue.value = false
        // Returning focus to the play button is best-effort.
        runCatching { playFocus.requestFocus() }
    }
}
