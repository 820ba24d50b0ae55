package dev.alvato.tv.ui.screens

import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.components.FgArtCard
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

// Builds one music grid cell (album, playlist or artist card) with focus and key handling.
@Composable
internal fun MusicGridItemContent(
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
    // Edge checks below use listItems.lastIndex, not items, so the two lists may differ in
    // length.
    val item = items[index]
    var cellModifier = Modifier.fillMaxWidth()
    // Only the first matching branch applies, so if anchorIndex equals focusIndex the cell
    // gets the anchor and focusRequester is never attached.
    when {
        index == anchorIndex && anchor != null -> cellModifier = cellModifier.focusRequester(anchor)
        index == focusIndex && focusRequester != null -> cellModifier = cellModifier.focusRequester(focusRequester)
    }
    cellModifier = cellModifier
        .onPreviewKeyEvent { event ->
            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
            // Only KeyDown is handled, so one press moves focus once; returning false
            // leaves every other case to default focus search.
            when {
                // Right from the last item leaves the grid
                event.key == Key.DirectionRight && index == listItems.lastIndex && rightTarget != null -> {
                    rightTarget.requestFocus()
                    true
                }
                // Only index 0 jumps up, not the whole first row.
                event.key == Key.DirectionUp && index == 0 && upTarget != null -> {
                    upTarget.requestFocus()
                    true
                }
                else -> false
            }
        }
        .onFocusChanged { focusState ->
            if (focusState.isFocused) {
                onItemFocused(index)
                // With an empty listItems, lastIndex is -1, so every focused cell calls
                // onNearEnd.
                if (index >= listItems.lastIndex) onNearEnd?.invoke()
            }
        }
    // The highlight follows focusIndex, not the live focus state.
    val isFocused = index == focusIndex
    when {
        // Branch order matters: albums and playlists are matched by type and everything
        // else renders as an artist. The album subtitle joins showTitle and year, e.g.
        // "Live  ·  1999", and becomes null when both are missing.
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
        // A null leafCount gives no subtitle; 1 gives "1 track", 12 gives "12 tracks".
        item.type == "playlist" -> FgArtCard(
            title = item.title,
            art = item.thumb ?: item.art,
            modifier = cellModifier,
            caption = item.leafCount?.let { count -> if (count == 1) "1 track" else "$count tracks" },
            noArtSeed = item.id,
            forceFocused = isFocused,
            onClick = { onClick(item) },
        )
        // Collage art is checked first, so a collage artist never reaches ArtistArtCard
        // even when thumb is set.
        item.art?.startsWith("collage:") == true -> ArtistCollageCard(
            artist = item,
            modifier = cellModifier,
            isFocused = isFocused,
            onClick = { onClick(item) },
        )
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
