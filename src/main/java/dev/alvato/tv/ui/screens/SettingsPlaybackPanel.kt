/*
 * Lays out the playback settings as a section title, then a row of pills for quality, Up Next
 * autoplay and lyrics style, with a screen-area pill on its own line below. Each pill only calls
 * its callback, and the given state and screenAreaLabel are just shown through LyricsStyleLabel
 * and ScreenAreaLabel. Focus runs through the shared chain: three pills get positions 1 to 3
 * through link, while the lyrics pill sets its own targets. QuietPill is the text style that the
 * customize and report panels also use inside their pills.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import dev.alvato.tv.UiState
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.theme.Type

/** Playback section panel: quality preset, Up Next autoplay, lyrics style, screen area. */
@Composable
internal fun SettingsPlaybackPanel(
    onCycleScreenArea: () -> Unit,
    onCycleQuality: () -> Unit,
    onToggleAutoplay: () -> Unit,
    onToggleLyricsStyle: () -> Unit,
    state: UiState,
    screenAreaLabel: String,
    chain: List<FocusRequester>,
    navFocus: FocusRequester,
) {
    Column(
        Modifier.padding(22.dp),
    ) {
        Text("Playback", style = Type.section)
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            GlassFocusSurface(
                onClick = onCycleQuality,
                modifier = link(chain, navFocus, 1),
                cornerRadius = 999.dp,
            ) { QuietPill("Quality preset") }
            GlassFocusSurface(
                onClick = onToggleAutoplay,
                modifier = link(chain, navFocus, 2),
                cornerRadius = 999.dp,
            ) { QuietPill("Toggle Up Next autoplay") }
            GlassFocusSurface(
                onClick = onToggleLyricsStyle,
                // Explicit vertical focus targets for the last item of the row.
                modifier = Modifier.focusProperties {
                    // The lyrics pill has no chain position of its own, so up goes to chain[0] and
                    // down to chain[3], the screen-area pill. The chain must therefore hold at
                    // least four entries, or this indexing throws.
                    up = chain[0]
                    down = chain[3]
                },
                cornerRadius = 999.dp,
            ) { LyricsStyleLabel(state = state) }
        }
        Spacer(Modifier.height(10.dp))
        // Uses position 3, the same requester that the lyrics pill's down target points to.
        GlassFocusSurface(
            onClick = onCycleScreenArea,
            modifier = link(chain, navFocus, 3),
            cornerRadius = 999.dp,
        ) { ScreenAreaLabel(screenAreaLabel = screenAreaLabel) }
    }
}

/** A small meta-style label padded inside its pill. */
@Composable
internal fun QuietPill(text: String) {
    Text(text, Modifier.padding(horizontal = 14.dp, vertical = 10.dp), style = Type.meta)
}
