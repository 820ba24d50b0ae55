/*
 * Shows Play and Shuffle buttons for an artist's top tracks. Both pass a track list and start
 * index 0 to the caller's onPlayTracks. Play keeps the given order and Shuffle sends a randomly
 * reordered copy.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Shuffle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.components.FgButton

import java.util.Collections

@Composable
internal fun ArtistAlbumButtonsContent(
    topTracks: List<PlexItem>,
    onPlayTracks: (List<PlexItem>, Int) -> Unit,
) {
    Row(Modifier.padding(vertical = 2.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
        // With no top tracks, only the padded, empty row is drawn.
        if (topTracks.isNotEmpty()) {
            FgButton(label = "Play", icon = Icons.Rounded.PlayArrow, onClick = { playInOrder(onPlayTracks, topTracks) }, primary = true)
            FgButton(label = "Shuffle", icon = Icons.Rounded.Shuffle, onClick = { shuffleAndPlay(onPlayTracks, topTracks) })
        }
    }
}

private fun shuffleAndPlay(onPlayTracks: (List<PlexItem>, Int) -> Unit, topTracks: List<PlexItem>) {
    // toMutableList makes a new list, so the shuffle never reorders the caller's topTracks.
    onPlayTracks(topTracks.toMutableList().apply { Collections.shuffle(this) }, 0)
}

private fun playInOrder(onPlayTracks: (List<PlexItem>, Int) -> Unit, topTracks: List<PlexItem>) {
    onPlayTracks(topTracks, 0)
}
