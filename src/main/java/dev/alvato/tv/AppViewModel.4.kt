package dev.alvato.tv

import androidx.lifecycle.ViewModel
import dev.alvato.tv.data.PageResult
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.data.PlexRepository
import dev.alvato.tv.data.PlexSection
import dev.alvato.tv.diag.DiagLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class AppViewModel : ViewModel() {
    internal val _state = MutableStateFlow(UiState(source = PlexServices.get().authStore.settingsFlow.value.activeSource))
    internal val pageSize = 60
    internal val navStack = ArrayDeque<Dest>()

    private fun sectionLabel(section: PlexSection): String = "${section.type}:${section.key}"

    // Opens the detail screen for a show, season or episode: resolves the show, its seasons,
    // the episode to preselect and the first page of episodes of the selected season.
    suspend fun openShowDetail(item: PlexItem) {
        var show = getPlex().metadata(item.id) ?: item
        val showId = when (show.type) {
            "episode" -> show.grandparentId ?: show.id
            "season" -> show.parentId ?: show.id
            else -> show.id
        }
        val seasonSeed = when (show.type) {
            "season" -> show.id
            "episode" -> show.parentId
            else -> null
        }
        val episodeSeed = if (show.type == "episode") show.id else null

        if (show.type != "show") {
            show = getPlex().metadata(showId) ?: show.copy(id = showId, type = "show")
        }

        // When no child has type "season", all children are used as the season list.
        val seasons = getPlex().childrenAll(show.id).filter { it.type == "season" }.ifEmpty {
            getPlex().childrenAll(show.id)
        }
        // A failed on-deck lookup yields null and falls through to the opened or first unwatched
        // episode.
        val bridgeEpisode = runCatching { getPlex().showOnDeck(show.id) }.getOrNull()
        val seededEpisode = episodeSeed
            ?.let { seed -> seasons.firstNotNullOfOrNull { s -> getPlex().childrenAll(s.id).firstOrNull { it.id == seed } } }
        // The on-deck episode takes precedence over the episode that was opened.
        val selectedEpisode = bridgeEpisode
            ?: seededEpisode
            ?: runCatching { getPlex().firstUnwatchedEpisode(show.id, seasons) }.getOrNull()
        // An opened season wins over the selected episode's season.
        val selectedSeasonId = seasonSeed ?: selectedEpisode?.parentId ?: seasons.firstOrNull()?.id
        val selectedSeason = seasons.firstOrNull { it.id == selectedSeasonId } ?: seasons.firstOrNull()
        val firstSeasonPage = selectedSeason?.let { getPlex().children(it.id, 0, pageSize) }
        val firstEpisodes = firstSeasonPage?.items.orEmpty()

        val current = _state.value
        // Detail and SignIn are never pushed, and the current screen is skipped when already on
        // top, so moving from one detail screen to another adds no duplicate back entries.
        if (current.dest != Dest.Detail && current.dest != Dest.SignIn && navStack.lastOrNull() != current.dest) {
            navStack.addLast(current.dest)
        }
        DiagLog.setScreen("Detail")
        // The opened episode keeps the highlight even when nextUp is the on-deck one. With no
        // season, episodes is empty and marked exhausted, so no further page loads.
        _state.update {
            it.copy(
                dest = Dest.Detail,
                detailItem = show.copy(type = "show"),
                seasons = seasons,
                episodes = firstEpisodes,
                selectedSeasonId = selectedSeason?.id,
                selectedEpisodeId = episodeSeed ?: selectedEpisode?.id,
                nextUp = selectedEpisode,
                episodeTotal = firstSeasonPage?.totalSize,
                episodeExhausted = firstSeasonPage?.exhausted ?: true,
                episodeLoading = false,
            )
        }
    }
}
