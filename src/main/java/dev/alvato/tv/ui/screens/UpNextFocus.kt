package dev.alvato.tv.ui.screens

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Requests focus on [firstFocus]. Waits for a frame before each try and retries
 * up to 12 times, 30 ms apart, until a request completes without throwing.
 */
internal suspend fun focusUpNextItems(firstFocus: FocusRequester) {
    repeat(12) {
        // A frame passes first so the row holding the requester can be composed and attached.
        withFrameNanos { }
        if (runCatching { firstFocus.requestFocus() }.isSuccess) return
        delay(30)
    }
}
