package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import dev.alvato.tv.UiState
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.components.FgChip
import dev.alvato.tv.ui.components.FgEpisodeRow
import w.q_2

// Body of the Detail screen's frosted panel: a strip of season chips followed
// by the list of the current season's episodes.
@Composable
internal fun q_2.detailScreenPanelContent(
    state: UiState,
    item: PlexItem,
    forceSeasonId: String?,
    onSelectSeason: (PlexItem) -> Unit,
    onPlay: (PlexItem, PlexItem, Boolean, Boolean) -> Unit,
    onLoadMoreEpisodes: () -> Unit,
    focusEpisodeIndex: Int,
) {
    Column(Modifier.fillMaxWidth().padding(vertical = 16.dp)) {

        // ── Season tabs ──
        if (state.seasons.isNotEmpty()) {
            val listState = rememberLazyListState()
            // Index of the current season; with no season chosen yet the first
            // one counts as current. Falls back to 0 when none matches.
            val currentIdx0 = state.seasons.indexOfFirst {
                it.id == state.epSeasonId ||
                    (state.epSeasonId == null && it.id == state.seasons.firstOrNull()?.id)
            }.coerceAtLeast(0)
            // Bring the current season into view when it or the season count changes.
            LaunchedEffect(state.epSeasonId, state.seasons.size) {
                // With no season chosen (epSeasonId null) or an id no longer in the list, nothing
                // scrolls, even though currentIdx0 would fall back to 0.
                if (state.seasons.none { it.id == state.epSeasonId }) return@LaunchedEffect
                listState.scrollToItem(currentIdx0)
            }
            LazyRow(
                Modifier.fillMaxWidth(), state = listState,
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Season ids must be unique, because Compose throws on duplicate keys. The same
                // applies to episode ids below.
                items(state.seasons, key = { s -> s.id }) { s ->
                    FgChip(s.title, state.epSeasonId == s.id || (state.epSeasonId == null && s.id == state.seasons.firstOrNull()?.id),
                        forceFocus = forceSeasonId == s.id,
                        onClick = { onSelectSeason(s) })
                }
            }
            Spacer(Modifier.height(10.dp))
        }

        // ── Episodes ──
        // One FocusRequester per episode, rebuilt whenever the episode ids change.
        val episodeIds = state.episodes.map { it.id }
        // Keyed on the ids rather than the list, so a new list with the same ids keeps the same
        // requesters. Index i of the episode list maps to the requester at i.
        val focusRequesters = remember(episodeIds) { state.episodes.map { FocusRequester() } }

        // Move focus to the requested episode once the episodes are in place.
        LaunchedEffect(state.episodes, focusEpisodeIndex) {
            // A negative or too-large index requests nothing. Because the key is the list itself,
            // this runs again whenever the list changes, such as when a page is appended.
            focusRequesters.getOrNull(focusEpisodeIndex)?.requestFocus()
        }

        LazyColumn(
            contentPadding = PaddingValues(10.dp, 4.dp, 10.dp, 4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            itemsIndexed(state.episodes, key = { _, ep -> ep.id }) { i, ep ->
                val dur = ep.duration.let { if (it > 0) "${(it / 60).toInt()}m" else null }
                // A bar shows only for unwatched episodes with a view offset over 10. For example,
                // an offset of 1350 over a duration of 2700 gives 0.5, and an offset past the
                // duration is clamped to 1.
                val prog = if (ep.duration > 0 && ep.viewOffset > 10 && ep.viewCount == 0)
                    (ep.viewOffset / ep.duration).toFloat().coerceIn(0f, 1f) else 0f
                FgEpisodeRow(ep.title, listOfNotNull(ep.seasonEpisode, dur).joinToString("  ·  "),
                    ep.still ?: ep.thumb, Modifier.fillMaxWidth(), ep.summary, ep.viewCount > 0, prog,
                    focusRequesters.getOrNull(i),
                    // Reaching the last loaded episode asks for the next page.
                    { focused: Boolean -> if (focused && i == state.episodes.lastIndex) onLoadMoreEpisodes() },
                    { onPlay(item, ep, false, false) })
            }
        }
    }
}
