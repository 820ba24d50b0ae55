package dev.alvato.tv.ui.screens

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

private class UpdateAvailablePromptEffect(
    private val progress: Float?,
    private val updateFocus: FocusRequester,
) {
    suspend operator fun CoroutineScope.invoke() {
        // Focus moves only when progress is null.
        if (progress != null) {
            return
        }
        // Wait two frames and a short delay before moving focus to the prompt.
        withFrameNanos { }
        withFrameNanos { }
        delay(48L)
        // Compose's requestFocus can throw if the requester is not attached yet; any failure here
        // is ignored.
        runCatching {
            updateFocus.requestFocus()
        }
    }
}
