/*
 * Renders one cell of the music grid. It picks the item at index, attaches at most one focus
 * requester, and adds key and focus handlers, then chooses a card from the item type and art. Key
 * events go to MusicGridKeyHandler along with the right and up targets, the list and the grid
 * scope. Focus changes go to MusicGridFocusHandler, which receives onItemFocused, the index,
 * onNearEnd and the list. Albums and playlists use FgArtCard, and every other item is drawn as one
 * of the artist cards.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.components.FgArtCard
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onPreviewKeyEvent

// Builds one music grid cell (album, playlist or artist card) with focus and key handling.
@Composable
internal fun LazyGridItemScope.MusicGridItemContent(
    items: List<PlexItem>,
    anchorIndex: Int,
    anchor: FocusRequester?,
    focusIndex: Int,
    focusRequester: FocusRequester?,
    rightTarget: FocusRequester?,
    listItems: List<PlexItem>,
    upTarget: FocusRequester?,
    onItemFocused: (Int) -> Unit,
    onNearEnd: (() -> Unit)?,
    onClick: (PlexItem) -> Unit,
    preferInitial: Boolean,
    index: Int,
) {
    val item = items[index]
    var cellModifier = Modifier.fillMaxWidth()
    when {
        // The when stops at the first match, so if anchorIndex equals focusIndex the cell gets
        // only the anchor requester, never both.
        index == anchorIndex && anchor != null -> cellModifier = cellModifier.focusRequester(anchor)
        index == focusIndex && focusRequester != null -> cellModifier = cellModifier.focusRequester(focusRequester)
    }
    // The handlers are chained after any focus requester, and this passes the LazyGridItemScope
    // into the key handler.
    cellModifier = cellModifier
        .onPreviewKeyEvent(MusicGridKeyHandler(rightTarget, index, listItems, this, upTarget))
        .onFocusChanged(MusicGridFocusHandler(onItemFocused, index, onNearEnd, listItems))
    // The card is marked focused whenever index equals focusIndex, whatever the real focus state
    // is.
    val isFocused = index == focusIndex
    when {
        // The caption joins showTitle and year with a spaced middle dot: "Blue" and 1971 give
        // "Blue  ·  1971". When both are null the result is blank and becomes null. Art falls back
        // from thumb to art, and artistThumb is passed as fallbackArt.
        item.type == "album" -> FgArtCard(
            title = item.title,
            art = item.thumb ?: item.art,
            modifier = cellModifier,
            caption = listOfNotNull(item.showTitle, item.year?.toString()).joinToString("  ·  ").ifBlank { null },
            fallbackArt = item.artistThumb,
            noArtSeed = item.id,
            forceFocused = isFocused,
            onClick = { onClick(item) },
        )
        // The caption pluralises leafCount: 1 gives "1 track", 12 gives "12 tracks", and null
        // leaves no caption.
        item.type == "playlist" -> FgArtCard(
            title = item.title,
            art = item.thumb ?: item.art,
            modifier = cellModifier,
            caption = item.leafCount?.let { count -> if (count == 1) "1 track" else "$count tracks" },
            noArtSeed = item.id,
            forceFocused = isFocused,
            onClick = { onClick(item) },
        )
        // A collage: prefix on art is checked before plain artwork, so it wins even when thumb is
        // set.
        item.art?.startsWith("collage:") == true -> ArtistCollageCard(
            artist = item,
            modifier = cellModifier,
            isFocused = isFocused,
            onClick = { onClick(item) },
        )
        // Blank strings count as missing, so an artist with thumb "" and art null falls through to
        // the initial card.
        !item.thumb.isNullOrBlank() || !item.art.isNullOrBlank() -> ArtistArtCard(
            artist = item,
            modifier = cellModifier,
            isFocused = isFocused,
            onClick = { onClick(item) },
        )
        preferInitial -> ArtistInitialCard(
            artist = item,
            modifier = cellModifier,
            isFocused = isFocused,
            onClick = { onClick(item) },
        )
        else -> ArtistInitialCard(
            artist = item,
            modifier = cellModifier,
            isFocused = isFocused,
            onClick = { onClick(item) },
        )
    }
}
