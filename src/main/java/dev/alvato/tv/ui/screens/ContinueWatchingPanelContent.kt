package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import dev.alvato.tv.HomeRow
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.theme.Type

/**
 * Content of the Continue Watching panel: section title and a row of cards that
 * restores focus to [focusIndex] whenever the items change.
 */
internal class ContinueWatchingPanelContent(
    private val row: HomeRow,
    private val focusIndex: Int,
    private val onFocusApplied: () -> Unit,
    private val rowModifier: Modifier,
    private val cardModifier: (PlexItem, Int) -> Modifier,
    private val onLongPress: ((PlexItem, Int) -> Unit)?,
    private val onOpen: (PlexItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: BoxScope) {
        Column(Modifier.fillMaxSize().padding(horizontal = 28.dp, vertical = 22.dp)) {
            // A blank title falls back to the fixed heading.
            Text(row.title.ifBlank { "Continue Watching" }, style = Type.section)
            Spacer(Modifier.height(16.dp))
            // Keyed on the list of item ids, so new requesters are made only when the ids or their
            // order change. The count always matches row.items.
            val requesters = remember(row.items.map(PlexItem::id)) {
                List(row.items.size) { FocusRequester() }
            }
            // The effect reruns only when the items or focusIndex change. The focus lambda is the
            // block, not a key, so a new onFocusApplied alone does not restart it.
            LaunchedEffect(row.items, focusIndex, ContinueWatchingFocusLambda(focusIndex, requesters, onFocusApplied))
            LazyRow(
                Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(start = 8.dp, top = 16.dp, end = 8.dp, bottom = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(22.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // One instance serves every item in this content pass.
                val itemContent = ContinueWatchingItemContent(row, requesters, rowModifier, cardModifier, onLongPress, onOpen)
                items(row.items.size) { index -> itemContent(this, index) }
            }
        }
    }
}
