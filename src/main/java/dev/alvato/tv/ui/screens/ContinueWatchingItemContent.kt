package dev.alvato.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import dev.alvato.tv.HomeRow
import dev.alvato.tv.data.PlexItem

/**
 * Card for one Continue Watching entry; the first card also carries [rowModifier].
 */
internal class ContinueWatchingItemContent(
    private val row: HomeRow,
    private val requesters: List<FocusRequester>,
    private val rowModifier: Modifier,
    private val cardModifier: (PlexItem, Int) -> Modifier,
    private val onLongPress: ((PlexItem, Int) -> Unit)?,
    private val onOpen: (PlexItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = row.items[index]
        // The long-press wrapper is remembered, so it stays the same lambda until the handler,
        // item or index changes.
        val longPress = onLongPress
        // Only the first card carries rowModifier, placed before the per-card modifier. requesters
        // must be at least as long as row.items, or indexing throws.
        CwCard(
            item,
            Modifier.focusRequester(requesters[index])
                .then(if (index == 0) rowModifier else Modifier)
                .then(cardModifier(item, index)),
            if (longPress == null) null else remember(longPress, item, index) { { longPress(item, index) } },
        ) {
            onOpen(item)
        }
    }
}
