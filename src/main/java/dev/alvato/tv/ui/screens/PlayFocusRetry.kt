package dev.alvato.tv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

private suspend fun ensurePlayFocus(
    hasFocus: MutableState<Boolean>,
    playFocus: FocusRequester,
) {
    // Wait one frame, then focus play only if nothing holds focus yet.
    withFrameNanos { }
    if (!hasFocus.value) {
        // Only one attempt is made, and any thrown exception is swallowed, not retried.
        runCatching { playFocus.requestFocus() }
    }
}
