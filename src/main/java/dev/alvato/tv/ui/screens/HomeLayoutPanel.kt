/*
 * Builds the home-layout settings card, with one toggle for Continue Watching and one row for each
 * entry of state.homeOrder. Each row has move-up, move-down and show/hide buttons. The panel holds
 * no state of its own: each button only calls back with the row key (and a direction for moves).
 * Its labels come straight from UiState, so a change shows up only after the caller updates that
 * state.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import dev.alvato.tv.UiState
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.theme.Type

@Composable
fun ColumnScope.HomeLayoutPanel(
    onToggleCw: () -> Unit,
    state: UiState,
    chain: List<FocusRequester>,
    navFocus: FocusRequester,
    onMoveHomeRow: (String, Int) -> Unit,
    onToggleHomeRow: (String) -> Unit,
) {
    Column(Modifier.padding(22.dp)) {
        Text("Home layout", style = Type.section)
        Spacer(Modifier.height(10.dp))
        // This is the only surface that gets link(chain, navFocus, 0), which places it first in
        // the focus chain. The per-row buttons are not linked.
        GlassFocusSurface(onToggleCw, link(chain, navFocus, 0), 999.dp) {
            HomeCwLabel(state)
        }
        Spacer(Modifier.height(10.dp))
        // Each entry is split into a key, which goes to the callbacks, and a label, which is only
        // displayed. Rows appear in list order.
        state.homeOrder.forEach { (key, label) ->
            Row(
                Modifier.fillMaxWidth().padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(label, Modifier.weight(1f), style = Type.body)
                // Up passes -1 and down passes 1 as the direction argument for the same key.
                GlassFocusSurface(onClick = { onMoveHomeRow(key, -1) }, cornerRadius = 10.dp) { Text("↑") }
                GlassFocusSurface(onClick = { onMoveHomeRow(key, 1) }, cornerRadius = 10.dp) { Text("↓") }
                // The button text comes from homeHidden for this key, so it shows the row's
                // current state.
                GlassFocusSurface(onClick = { onToggleHomeRow(key) }, cornerRadius = 10.dp) {
                    HomeRowStateLabel(state, key)
                }
            }
        }
    }
}
