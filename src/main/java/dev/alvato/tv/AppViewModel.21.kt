package dev.alvato.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.alvato.tv.data.Friendly
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.data.PlexRepository
import dev.alvato.tv.diag.DiagLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel : ViewModel() {
    private val app = AlvaToApp

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state

    // --- Search ---

    private var searchMoreJob: Job? = null
    private val pageSize = 60

    fun search(q: String) = viewModelScope.launch {
        // A new query supersedes any in-flight "Load more".
        searchMoreJob?.cancel()
        // The scope is captured before the state is reset, so the whole search uses one scope.
        val scope = _state.value.searchScope
        // If reading recents fails, the list already on screen is kept.
        val recents = runCatching { prefs.recentSearches() }.getOrDefault(_state.value.recentSearches)
        _state.update {
            it.copy(
                dest = Dest.Search,
                searchQuery = q,
                searchResults = emptyList(),
                searchGroups = emptyList(),
                recentSearches = recents,
                searchLoading = q.isNotBlank(),
                searchError = null,
                searchTotal = null,
                searchDone = false,
                searchLoadingMore = false,
            )
        }
        // A blank query never reaches the server; it ends with empty results marked done.
        if (q.isBlank()) {
            _state.update {
                it.copy(
                    searchResults = emptyList(),
                    searchGroups = emptyList(),
                    searchLoading = false,
                    searchDone = true,
                )
            }
            return@launch
        }
        if (_state.value.demoMode) {
            val all = demoItems() + listOf(
                PlexItem("t1", "track", "Demo Track", "Demo Artist"),
                PlexItem("a1", "artist", "Demo Artist"),
            )
            val hits = all.filter { it.title.contains(q, true) || (it.showTitle?.contains(q, true) == true) }
            // Group labels come from the type, e.g. "track" becomes "Track".
            val grouped = hits.groupBy { it.type }.map { (t, list) ->
                PlexRepository.SearchGroup(t, t.replaceFirstChar { it.uppercase() }, list)
            }
            _state.update {
                it.copy(
                    searchResults = hits,
                    searchGroups = grouped,
                    searchLoading = false,
                    searchTotal = hits.size,
                    searchDone = true,
                )
            }
            return@launch
        }
        // The PMS token is preferred over the account token. The server is rebound only when both
        // token and base are non-blank; otherwise the client keeps its previous server.
        val tok = prefs.pmsToken() ?: prefs.token()
        val base = prefs.serverBase()
        if (tok != null && !tok.isBlank() && !base.isNullOrBlank()) {
            plex.setServer(base, tok)
            app.bindServer(base, tok)
        }
        runCatching {
            // If recording the query throws, the search itself is skipped and reported as a
            // failure.
            prefs.pushRecentSearch(q)
            val groups = plex.hubsSearch(q, pageSize, scope)
            // The same item can appear in several hubs, so results are deduplicated on "type:id";
            // the first occurrence wins.
            var results = groups.flatMap { it.items }
                .distinctBy { "${it.type}:${it.id}" }
            // Matching channels from the loaded live list are added as a "Live TV" group.
            if (scope == "all" || scope == "live") {
                val hits = _state.value.liveChannels.filter {
                    // A channel without a call sign matches on title only.
                    it.title.contains(q, true) || (it.callSign ?: "").contains(q, true)
                }.map { lc ->
                    PlexItem(lc.id, "channel", lc.title, thumb = lc.thumb)
                }
                if (hits.isNotEmpty()) {
                    results = (results + hits).distinctBy { "${it.type}:${it.id}" }
                    val groups2 = groups.toMutableList()
                    groups2.add(PlexRepository.SearchGroup("channel", "Live TV", hits))
                    _state.update {
                        it.copy(
                            searchResults = results,
                            searchGroups = groups2,
                            // Re-read recents, falling back to the ones loaded at the start.
                            recentSearches = runCatching { prefs.recentSearches() }.getOrDefault(recents),
                            error = null,
                            searchLoading = false,
                            searchError = null,
                            searchTotal = results.size,
                            searchDone = true,
                            searchLoadingMore = false,
                        )
                    }
                    // Returning here skips the general update below, so the "Live TV" group is
                    // appended after the server's groups only when channels matched.
                    return@runCatching
                }
            }
            _state.update {
                it.copy(
                    searchResults = results,
                    searchGroups = groups,
                    // Re-read recents, falling back to the ones loaded at the start.
                    recentSearches = runCatching { prefs.recentSearches() }.getOrDefault(recents),
                    error = null,
                    searchLoading = false,
                    searchError = null,
                    searchTotal = results.size,
                    searchDone = true,
                    searchLoadingMore = false,
                )
            }
        }.onFailure { e ->
            DiagLog.e("lib", "search", e)
            // Results stay cleared from the first update and searchDone stays false, so a failed
            // search is distinguishable from an empty one.
            _state.update {
                it.copy(
                    error = Friendly.message(e),
                    searchLoading = false,
                    searchError = Friendly.message(e),
                )
            }
        }
    }

}
