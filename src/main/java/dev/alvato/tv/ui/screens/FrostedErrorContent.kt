/*
 * Shows the music error text in body style inside an 18 dp padded box; MusicTabContent calls it
 * only after checking that musicError is non-null, so the non-null assertion holds there.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.UiState
import dev.alvato.tv.ui.components.FgType
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Music error state
@Composable
internal fun FrostedErrorContent(state: UiState) {
    Box(modifier = Modifier.padding(18.dp)) {
        Text(
            text = state.musicError!!,
            style = FgType.body,
        )
    }
}
