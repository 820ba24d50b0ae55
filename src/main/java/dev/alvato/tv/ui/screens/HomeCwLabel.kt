/*
 * Shows whether Continue Watching is visible, based on UiState.homeCw, as padded meta-style text.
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
fun HomeCwLabel(state: UiState) {
    // Only the visible state gets the bullet.
    Text(
        if (state.homeCw) "● Continue Watching visible" else "Continue Watching hidden",
        Modifier.padding(horizontal = 14.dp, vertical = 10.dp), style = Type.meta,
    )
}
