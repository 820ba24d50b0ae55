package dev.alvato.tv.ui.screens

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Waits two frames and a short delay, then moves focus into the context menu.
 */
internal class CwContextMenuFocusLambda(
    private val focus: FocusRequester,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Waiting two frames lets pending composition and layout run before focus moves, then 48
        // ms more pass.
        withFrameNanos {}
        withFrameNanos {}
        delay(48)
        requestFocusSoon(focus)
    }
}
