/*
 * Draws one 148dp-wide album card for items[i] and passes that item to onOpenAlbum when clicked.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.components.FgArtCard

@Composable
internal fun ArtistAlbumItemContent(
    items: List<PlexItem>,
    art: String?,
    onOpenAlbum: (PlexItem) -> Unit,
    i: Int,
) {
    val item = items[i]
    // Cover uses thumb, else art. Fallback uses artistThumb, else the screen's art. A null year
    // leaves no caption.
    FgArtCard(item.title, item.thumb ?: item.art, Modifier.width(148.dp), caption = item.year?.toString(), titleLines = 2, fallbackArt = item.artistThumb ?: art, noArtSeed = item.id, onClick = {
        onOpenAlbum(item)
    })
}
