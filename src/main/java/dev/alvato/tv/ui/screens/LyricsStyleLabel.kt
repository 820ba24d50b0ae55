/*
 * Shows the current lyrics layout, based on UiState.lyricsFullScreen, as padded meta-style text.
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
fun LyricsStyleLabel(state: UiState) {
    // The flag chooses between only two layouts, and false means the side panel.
    Text(
        if (state.lyricsFullScreen) "Lyrics: Full screen" else "Lyrics: Side panel",
        Modifier.padding(horizontal = 14.dp, vertical = 10.dp), style = Type.meta,
    )
}
