/*
 * Draws the main play/pause control as a circle filled with the theme's pill color, with a 34dp
 * icon centered in it. Both the icon and its spoken label flip on playing, showing Pause while
 * playing and Play otherwise. There is no click handler here.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.alvato.tv.ui.theme.FgPill
import dev.alvato.tv.ui.theme.FgPillTxt

@Composable
private fun NowPlayingPlayPauseButton(
    playing: Boolean,
    lyricsOpen: Boolean,
) {
    // Smaller pill while the lyrics panel is open.
    Box(
        modifier = Modifier
            .size(if (lyricsOpen) 62.dp else 70.dp)
            .background(FgPill, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // With a 34dp icon, the margin around it is 14dp per side at the 62dp size and 18dp at the
        // 70dp size.
        Icon(
            if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow,
            if (playing) "Pause" else "Play",
            Modifier.size(34.dp),
            FgPillTxt,
        )
    }
}
