/*
 * Labels one home row as Hidden or Shown by checking its key against state.homeHidden.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import dev.alvato.tv.UiState
import dev.alvato.tv.ui.theme.Type

@Composable
fun HomeRowStateLabel(state: UiState, key: String) {
    // Any key that is not in homeHidden, including an unknown one, reads as Shown.
    Text(if (key in state.homeHidden) "Hidden" else "Shown",
        Modifier.padding(10.dp), style = Type.meta)
}
