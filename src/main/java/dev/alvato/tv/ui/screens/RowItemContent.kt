package dev.alvato.tv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.components.FgArtCard
import dev.alvato.tv.ui.MusicTypes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RowItemContent(private val items: List<PlexItem>, private val focusIndex: Int, private val rowFocus: List<FocusRequester>, private val scope: CoroutineScope, private val rowState: y.y_2, private val onOpen: ((PlexItem) -> Unit), private val navFocus: FocusRequester, private val listState: y.y_2, private val focusedItemDelegate: MutableState<PlexItem?>) : (y.c_2, Int, Q.o_2, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(itemScope: y.c_2, index: Int, composer: Q.o_2, changed: Int) {
        val composerImpl = composer as Q.t
        // Compose change flags: bits 1-2 track the item scope, bits 4-5 the index.
        var dirty = changed
        if ((changed and 6) == 0) dirty = changed or (if (composerImpl.f(itemScope)) 4 else 2)
        if ((changed and 0x30) == 0) dirty = dirty or (if (composerImpl.d(index)) 32 else 16)
        if (composerImpl.V(dirty and 1, (dirty and 0x93) != 146)) {
            val item = items[index]
            composerImpl.e0(-1076151374)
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
            val focusMod = w.i0_2.m(Modifier, 132)
                .then(`HomeScreen$verticalMove`(rowFocus, scope, navFocus, listState, focusIndex))
                .then(if (index == 0) rowFocus.getOrNull(focusIndex)?.let { rf -> Modifier.focusRequester(rf) } ?: Modifier else Modifier)
            composerImpl.e0(1627894901)
            val focusChanged = composerImpl.h(item) or composerImpl.h(scope) or composerImpl.f(rowState) or
                ((dirty and 0x70 xor 0x30) > 32 && composerImpl.d(index) || (dirty and 0x30) == 32)
            var onFocusChangedValue = composerImpl.S()
            // Rebuilt when item, scope, rowState or index changed, or the slot still holds
            // Q.n_2.a; otherwise the stored lambda is reused.
            if (focusChanged || onFocusChangedValue === Q.n_2.a) {
                onFocusChangedValue = { focused: Boolean ->
                    if (focused) {
                        focusedItemDelegate.value = item
                        // runCatching keeps any exception from rowState.f out of the scope.
                        scope.launch { runCatching { rowState.f(index) } }
                    }
                }
                composerImpl.p0(onFocusChangedValue)
            }
            val onFocusChanged = onFocusChangedValue as (Boolean) -> Unit
            composerImpl.p(false)
            composerImpl.e0(1627908450)
            val openChanged = composerImpl.f(onOpen) or composerImpl.h(item)
            var onClickValue = composerImpl.S()
            // The click lambda is rebuilt only when onOpen or item changes.
            if (openChanged || onClickValue === Q.n_2.a) {
                onClickValue = { onOpen(item) }
                composerImpl.p0(onClickValue)
            }
            val onClick = onClickValue as () -> Unit
            composerImpl.p(false)
            FgArtCard(
                label = item.title,
                imageUrl = posterUrl,
                modifier = focusMod,
                subtitle = meta,
                artFront = isArtist,
                onClick = onClick,
                onFocusChanged = onFocusChanged,
                musicId = artistId
            )
            composerImpl.p(false)
        } else composerImpl.Y()
    }
}
