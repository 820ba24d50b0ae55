package dev.alvato.tv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

class MoreFocusRestore(
    private val expandedDelegate: MutableState<Boolean>,
    private val moreFocus: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs only while expanded; collapsed content has no target to focus.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (!expandedDelegate.value) {
            return
        }
        // Wait one frame so the expanded content is laid out before it takes focus
        withFrameNanos { }
        // Throws when the requester is unattached; runCatching drops that error.
        runCatching { moreFocus.requestFocus() }
    }
}
