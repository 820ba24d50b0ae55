package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.components.FgArtCard
import dev.alvato.tv.ui.MusicTypes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Content of one square card in a music home row's LazyRow
internal class SquareItemContent(private val items: List<PlexItem>, private val focusIndex: Int, private val rowFocus: List<FocusRequester>, private val scope: CoroutineScope, private val rowState: LazyListState, private val onOpen: ((PlexItem) -> Unit), private val navFocus: FocusRequester, private val listState: LazyListState, private val focusedItemDelegate: MutableState<PlexItem?>) {
    @Composable
    fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        // Prefers thumb over art; a value starting with "collage:" gives no image at all, even
        // if the other field was usable.
        val posterUrl = (item.thumb ?: item.art)?.takeIf { !it.startsWith("collage:") }
        val type = item.type
        val meta = when {
            // A null leafCount gives no subtitle; 1 gives "1 track", 3 gives "3 tracks".
            type == "playlist" -> item.leafCount?.toInt()?.let { if (it == 1) "1 track" else "$it tracks" }
            type == "artist" -> null
            else -> listOfNotNull(item.showTitle, item.year?.toString()).joinToString("  ·  ").ifBlank { null }
        }
        val isArtist = item.type == "artist"
        // Only items whose type is in MusicTypes pass an id; all others pass null.
        val artistId = item.id.takeIf { item.type in MusicTypes }
        val focusMod = Modifier.width(132.dp)
            .then(verticalMove(rowFocus, scope, navFocus, listState, focusIndex))
            .then(if (index == 0) rowFocus.getOrNull(focusIndex)?.let { rf -> Modifier.focusRequester(rf) } ?: Modifier else Modifier)
        val onFocusChanged = { focused: Boolean ->
            if (focused) {
                focusedItemDelegate.value = item
                scope.launch(block = FocusItemSuspend(rowState, index))
            }
        }
        FgArtCard(
            title = item.title,
            art = posterUrl,
            modifier = focusMod,
            caption = meta,
            circle = isArtist,
            onClick = { onOpen(item) },
            onFocusChanged = onFocusChanged,
            noArtSeed = artistId
        )
    }
}
