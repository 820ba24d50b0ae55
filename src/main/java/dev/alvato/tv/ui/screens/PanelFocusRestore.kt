package dev.alvato.tv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * Effect body that moves focus into the open panel; does nothing while no panel is shown.
 */
class PanelFocusRestore(
    private val panelDelegate: MutableState<OverlayPanel>,
    private val panelFocus: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (panelDelegate.value == OverlayPanel.None) {
            return
        }
        // Wait one frame so the panel is laid out before it takes focus
        withFrameNanos { }
        // requestFocus throws if the requester is not attached to a node yet; that failure is
        // ignored.
        runCatching { panelFocus.requestFocus() }
    }
}
