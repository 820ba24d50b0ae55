/*
 * Renders a compact now-playing bar inside a frosted panel, made of a cover-and-text surface that
 * opens the full player, a play/pause toggle and a stop button. Each of the three is its own
 * focusable GlassFocusSurface, linked by FocusRequesters so D-pad left and right walk between
 * them, while up goes to the caller's upTarget when one is given. The caller may pass openFocus so
 * outside code can move focus onto the open surface; otherwise a remembered requester is used.
 * Clicks are forwarded to onOpen, onToggle and onStop, and the toggle shows Pause whenever playing
 * is true.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.alvato.tv.ui.components.FrostedPanel
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.FgCoverImage
import dev.alvato.tv.ui.NoArtCover
import dev.alvato.tv.ui.theme.FgMut

/**
 * White is used for the title and icons, and Dim, the theme's muted foreground, for the artist
 * line.
 */
private val White = Color.White
private val Dim = FgMut

@Composable
fun MiniNowPlayingPill(
    playing: Boolean, art: String?, artFallback: String?, noArtSeed: String?,
    title: String?, artist: String?,
    onOpen: () -> Unit,
    onToggle: () -> Unit,
    onStop: () -> Unit,
    upTarget: FocusRequester?,
    openFocus: FocusRequester? = null,
) {
    FrostedPanel {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Three separate focusable glass surfaces. All of them share the up target; horizontal
            // focus runs open → play/pause → stop and does not leave past the stop button.
            // The open surface sets its own focus scale.
            val upModifier = Modifier.focusProperties { if (upTarget != null) up = upTarget }
            // A caller-supplied openFocus lets the surrounding screen send focus straight to the
            // open surface, for example when returning from the full player.
            val openRequester = openFocus ?: remember { FocusRequester() }
            // These requesters are remembered so the same objects survive recomposition, because
            // the focusProperties lambdas below point at them.
            val toggleFocus = remember { FocusRequester() }
            val stopFocus = remember { FocusRequester() }
            // A cornerRadius of 999.dp is far larger than the pill's height, so the ends are fully
            // rounded.
            GlassFocusSurface(
                onClick = onOpen,
                modifier = Modifier
                    .focusRequester(openRequester)
                    .then(upModifier)
                    .focusProperties { right = toggleFocus }
                    .semantics { contentDescription = "Open Now Playing" },
                cornerRadius = 999.dp,
                focusedScale = 1.04f,
                glow = false,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Art is tried before artFallback, and the trailing lambda supplies
                    // NoArtCover(noArtSeed). A width of 68dp at 16:9 gives a height of about
                    // 38.25dp.
                    FgCoverImage(listOf(art, artFallback), 136, 76, Modifier.width(68.dp).aspectRatio(16f / 9f)) { NoArtCover(noArtSeed) }
                    // weight(1f) gives the text column whatever row width the cover leaves, so
                    // long titles ellipsize instead of widening the pill.
                    Column(Modifier.padding(start = 10.dp).weight(1f)) {
                        // A null title becomes an empty string, so the column still lays out two
                        // lines.
                        Text(
                            title.orEmpty(),
                            color = White,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text(artist.orEmpty(), color = Dim, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
            // The label tracks playing, so accessibility announces the action the click will
            // perform rather than the current state.
            GlassFocusSurface(
                onClick = onToggle,
                modifier = Modifier
                    .focusRequester(toggleFocus)
                    .then(upModifier)
                    .focusProperties {
                        left = openRequester
                        right = stopFocus
                    }
                    .semantics { contentDescription = if (playing) "Pause music" else "Play music" },
                cornerRadius = 999.dp,
                glow = false,
            ) { PillIcon(if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow) }
            GlassFocusSurface(
                onClick = onStop,
                modifier = Modifier
                    .focusRequester(stopFocus)
                    .then(upModifier)
                    .focusProperties {
                        left = toggleFocus
                        // Cancel blocks moving right, so focus cannot leave the pill sideways past
                        // the stop button.
                        right = FocusRequester.Cancel
                    }
                    .semantics { contentDescription = "Stop music" },
                cornerRadius = 999.dp,
                glow = false,
            ) { PillIcon(Icons.Filled.Stop) }
        }
    }
}

@Composable
private fun PillIcon(icon: ImageVector) {
    // The contentDescription is null because the enclosing surface's semantics already carries the
    // label.
    Icon(icon, null, Modifier.padding(10.dp).size(22.dp), tint = White)
}
