/*
 * Renders one subscription row by index: it looks up the subscription and wraps the row in a
 * full-width frosted panel with a 16 dp blur. Layout, focus wiring and the cancel action all come
 * from SubscriptionPanelContent, which receives the same state, focus requesters and index holder.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import dev.alvato.tv.UiState
import dev.alvato.tv.live.LiveSubscription
import dev.alvato.tv.ui.components.FrostedPanel

class SubscriptionItemContent(
    private val items: kotlin.collections.List<LiveSubscription>,
    private val state: UiState,
    private val subFocus: FocusRequester,
    private val activeTabFocus: FocusRequester,
    private val onCancelSub: (String) -> Unit,
    private val subIndex: MutableState<Int>,
) {
    @Composable
    operator fun invoke(index: Int) {
        val sub = items[index]
        FrostedPanel(Modifier.fillMaxWidth(), blurRadius = 16.dp) {
            // Builds a new panel content object on each recomposition and invokes it at once.
            SubscriptionPanelContent(index, state, subFocus, activeTabFocus, onCancelSub, sub, subIndex)()
        }
    }
}
