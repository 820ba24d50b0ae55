/*
 * Lays out one subscription row: title and a meta line on the left, a Cancel button on the right.
 * Focus lives on the button: it takes subFocus only on the row matching the remembered subIndex,
 * writes its index back through SubIndexOnToggle when focused, and cancels through
 * CancelSubscriptionAction with the subscription's id.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.unit.dp
import dev.alvato.tv.UiState
import dev.alvato.tv.live.LiveSubscription
import dev.alvato.tv.ui.components.FgButton
import dev.alvato.tv.ui.components.FgType

internal class SubscriptionPanelContent(
    private val index: Int,
    private val state: UiState,
    private val subFocus: FocusRequester,
    private val activeTabFocus: FocusRequester,
    private val onCancelSub: (String) -> Unit,
    private val sub: LiveSubscription,
    private val subIndex: MutableState<Int>,
) {
    @Composable
    operator fun invoke() {
        Row(
            Modifier.fillMaxWidth().padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    sub.title,
                    style = FgType.rowTitle,
                )
                // Joins the parts that are present with a middle dot: channel "News" with a
                // conflict gives "News · Conflict", and no channel with no conflict gives an empty
                // line.
                Text(
                    listOfNotNull(sub.channel, "Conflict".takeIf { sub.conflict }).joinToString(" · "),
                    style = FgType.meta,
                )
            }
            // The remembered index may point past the end after subscriptions were removed.
            val focusedIdx = subIndex.value.coerceAtMost(state.liveSubs.lastIndex)
            val rowModifier =
                if (index == 0) {
                    // Moving up from the first row returns to the active tab.
                    Modifier.focusProperties { up = activeTabFocus }
                } else {
                    Modifier
                }
            // Only the row whose index equals focusedIdx receives subFocus: subIndex 3 with two
            // subscriptions left gives row 1 the requester.
            FgButton(
                "Cancel",
                rowModifier,
                focusRequester = if (index == focusedIdx) subFocus else null,
                onFocusChanged = SubIndexOnToggle(index, subIndex),
                onClick = CancelSubscriptionAction(onCancelSub, sub),
            )
        }
    }
}
