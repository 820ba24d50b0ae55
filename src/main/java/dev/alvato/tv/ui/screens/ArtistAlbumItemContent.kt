package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.components.FgArtCard

class ArtistAlbumItemContent(
    private val items: List<PlexItem>,
    private val art: String?,
    private val onOpenAlbum: (PlexItem) -> Unit,
) {
    @Composable
    fun  invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items.
        val item = items[i]
        // Card image falls back from thumb to art; the artist image prefers the item's own
        // artistThumb over the art passed in.
        FgArtCard(item.title, item.thumb ?: item.art, Modifier.width(148.dp), year = item.year?.toString(), maxLines = 2, artUrl = item.artistThumb ?: art, plexId = item.id, useFallback = true, onClick = {
            onOpenAlbum(item)
        })
    }
}
