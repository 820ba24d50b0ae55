package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.components.FgButton
import icons.PlaybackIcons

import java.util.Collections

class ArtistAlbumButtonsContent(
    private val topTracks: List<PlexItem>,
    private val onPlayTracks: (List<PlexItem>, Int) -> Unit,
) {
    @Composable
    fun  invoke() {
        Row(Modifier.padding(vertical = 2.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
            // With no top tracks the Row stays empty, so neither button can start playback of an
            // empty list.
            if (topTracks.isNotEmpty()) {
                FgButton(label = "Play", icon = PlaybackIcons.playIcon(), onClick = { playInOrder(onPlayTracks, topTracks) }, primary = true)
                FgButton(label = "Shuffle", icon = PlaybackIcons.shuffleIcon(), onClick = { shuffleAndPlay(onPlayTracks, topTracks) })
            }
        }
    }

    companion object {
        fun shuffleAndPlay(onPlayTracks: (List<PlexItem>, Int) -> Unit, topTracks: List<PlexItem>) {
            // Shuffles a copy, so topTracks keeps its order for the Play button. Playback starts
            // at index 0 of the shuffled list.
            onPlayTracks(topTracks.toMutableList().apply { Collections.shuffle(this) }, 0)
        }

        fun playInOrder(onPlayTracks: (List<PlexItem>, Int) -> Unit, topTracks: List<PlexItem>) {
            // Hands over the list unchanged, starting at its first track.
            onPlayTracks(topTracks, 0)
        }
    }
}
