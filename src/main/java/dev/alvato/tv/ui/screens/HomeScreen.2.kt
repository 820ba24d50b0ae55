package dev.alvato.tv.ui.screens

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

// Waits a frame before each attempt to request focus; a failed attempt is retried
// after a short pause, up to the given number of attempts.
suspend fun requestFocusSoon(focusRequester: FocusRequester, attempts: Int = 12): Boolean {
    repeat(attempts) {
        withFrameNanos { }
        // requestFocus throws while the requester is unattached; any exception counts as not
        // granted and triggers a retry.
        val granted = runCatching {
            focusRequester.requestFocus()
            true
        }.getOrDefault(false)
        if (granted) return true
        delay(16)
    }
    // Zero or negative attempts return false without trying.
    return false
}
