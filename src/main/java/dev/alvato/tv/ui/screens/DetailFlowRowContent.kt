/*
 * Builds the playback and watched-state buttons for an item's detail screen inside a FlowRow.
 * Movies and episodes get Resume plus Start over once viewOffset is above 10.0, and Play
 * otherwise. Shows pick one episode from state and offer the same choice for that episode. Every
 * play button ends in onPlay with an id, a title, an optional subtitle and an offset, which is
 * null or 0.0 for fresh starts and the recorded viewOffset for resumes. Other types get only the
 * watched toggle. Shows with loaded episodes also get Shuffle.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import dev.alvato.tv.UiState
import dev.alvato.tv.WatchedToggle
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.components.FgButton

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.DetailFlowRowContent(
    item: PlexItem,
    playFocus: FocusRequester,
    forcePlayFocus: Boolean,
    onPlay: (String, String, String?, Double?) -> Unit,
    state: UiState,
    onToggleWatched: (PlexItem) -> Unit,
) {
    if ((item.type == "movie") || (item.type == "episode")) {
        // The 10.0 threshold treats a tiny offset as unstarted, so 5.0 shows Play and 12.0 shows
        // Resume.
        if (item.viewOffset > 10.0) {
            FgButton(
                "Resume",
                onClick = { playItem(onPlay, item) },
                icon = Icons.Filled.PlayArrow,
                primary = true,
                focusRequester = playFocus,
                forceFocused = forcePlayFocus,
            )
            FgButton(
                "Start over",
                onClick = { restartItem(onPlay, item) },
            )
        } else {
            FgButton(
                "Play",
                onClick = { startItem(onPlay, item) },
                icon = Icons.Filled.PlayArrow,
                primary = true,
                focusRequester = playFocus,
                forceFocused = forcePlayFocus,
            )
        }
    } else if (item.type == "show") {
        // Prefer the chosen episode, then one in progress, then the first unwatched, then the first one
        val episodeToPlay = state.playEpisode
            ?: state.episodes.firstOrNull { it.viewOffset > 10.0 }
            ?: state.episodes.firstOrNull { it.viewCount == 0 }
            ?: state.episodes.firstOrNull()
        // With no chosen episode and an empty episode list, no play button appears for a show.
        if (episodeToPlay != null) {
            // trim drops the trailing space when seasonEpisode is null, and ifBlank then turns the
            // result into plain "Play".
            FgButton(
                if (episodeToPlay.viewOffset > 10.0)
                    "Resume ${episodeToPlay.seasonEpisode.orEmpty()}".trim()
                else
                    "Play ${episodeToPlay.seasonEpisode.orEmpty()}".trim().ifBlank { "Play" },
                onClick = { resumeEpisode(onPlay, episodeToPlay, item) },
                icon = Icons.Filled.PlayArrow,
                primary = true,
                focusRequester = playFocus,
                forceFocused = forcePlayFocus,
            )
            // "Play from start" appears only when the main button would resume, and it passes 0.0
            // through restartEpisode.
            if (episodeToPlay.viewOffset > 10.0) {
                FgButton(
                    "Play from start",
                    onClick = { restartEpisode(onPlay, episodeToPlay, item) },
                )
            }
        }
    }
    // The label follows the watched state the toggle flips (a show or season by its episodes).
    if (WatchedToggle.isWatched(item)) {
        "Mark unwatched"
    } else {
        "Mark watched"
    }.let { watchLabel ->
        FgButton(
            watchLabel,
            onClick = { toggleWatched(onToggleWatched, item) },
        )
        // randomOrNull in playRandomEpisode still covers an empty list at click time.
        if (item.type == "show" && state.episodes.isNotEmpty()) {
            FgButton(
                label = "Shuffle",
                onClick = { playRandomEpisode(state, onPlay, item) },
                icon = Icons.Filled.Shuffle,
            )
        }
    }
}

/**
 * The Resume branch reaches this only above 10.0. The show title, when present, replaces the
 * item's own title.
 */
private fun playItem(onPlay: (String, String, String?, Double?) -> Unit, item: PlexItem) {
    val id = item.id
    val showTitle = item.showTitle
    onPlay.invoke(id, showTitle ?: item.title, item.seasonEpisode, item.viewOffset)
}

/**
 * Takes the same arguments as playItem, but with a null offset.
 */
private fun startItem(onPlay: (String, String, String?, Double?) -> Unit, item: PlexItem) {
    onPlay.invoke(item.id, item.showTitle ?: item.title, item.seasonEpisode, null)
}

/**
 * The show's main button uses this for both labels. The offset is forwarded only above 10.0, so
 * 4.0 becomes null.
 */
private fun resumeEpisode(onPlay: (String, String, String?, Double?) -> Unit, episode: PlexItem, item: PlexItem) {
    val id = episode.id
    val showTitle = episode.showTitle
    val title = showTitle ?: item.title
    // Only non-null parts are joined. Both present give "seasonEpisode · title", one gives that
    // part alone, and none gives an empty string.
    val subtitle = listOfNotNull(episode.seasonEpisode, episode.title).joinToString(" · ")
    val viewOffset = episode.viewOffset
    onPlay.invoke(id, title, subtitle, if (viewOffset > 10.0) viewOffset else null)
}

/**
 * Unlike resumeEpisode, the subtitle is seasonEpisode alone and the offset is 0.0.
 */
private fun restartEpisode(onPlay: (String, String, String?, Double?) -> Unit, episode: PlexItem, item: PlexItem) {
    onPlay.invoke(episode.id, episode.showTitle ?: item.title, episode.seasonEpisode, 0.0)
}

/**
 * Picks any loaded episode and passes a null offset. An empty list does nothing.
 */
private fun playRandomEpisode(state: UiState, onPlay: (String, String, String?, Double?) -> Unit, item: PlexItem) {
    state.episodes.randomOrNull()?.let { startItem ->
        onPlay.invoke(startItem.id, startItem.showTitle ?: item.title, startItem.seasonEpisode, null)
    }
}

/**
 * Passes 0.0, where startItem passes null.
 */
private fun restartItem(onPlay: (String, String, String?, Double?) -> Unit, item: PlexItem) {
    onPlay.invoke(item.id, item.showTitle ?: item.title, item.seasonEpisode, 0.0)
}

private fun toggleWatched(
    onToggleWatched: (PlexItem) -> Unit,
    item: PlexItem,
) { onToggleWatched.invoke(item); }
