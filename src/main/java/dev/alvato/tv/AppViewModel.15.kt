package dev.alvato.tv

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import dev.alvato.tv.diag.DiagLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(app: Application) : AndroidViewModel(app) {
    private val _state = MutableStateFlow(UiState(isLoading = !BuildConfig.USE_REAL_DATA, demoMode = false))

    val state: StateFlow<UiState> = _state

    private var musicLoadedAt = 0L // epoch millis of the last music load; 0 = never
    // A just-loaded music tab is trusted for this long instead of re-fetched on every open.
    private val musicTtlMs = 10 * 60_000L
    private var musicLoadJob: Job? = null
    private var searchMoreJob: Job? = null
    private val pageSize: Int

    fun loadMoreSearch() {
        val s = _state.value
        if (s.demoMode || s.searchLoadingMore || s.searchExhausted || s.searchQuery.isBlank()) return
        // The flag below is only set once the coroutine runs, so a quick second call could slip
        // past it; the active-job check closes that gap.
        if (searchMoreJob?.isActive == true) return
        searchMoreJob = viewModelScope.launch {
            _state.update { it.copy(searchLoadingMore = true) }
            val result = runCatching {
                // The offset is the count already shown, so each page resumes after the last
                // merged item.
                plex.search(
                    _state.value.searchQuery,
                    offset = _state.value.searchResults.size,
                    limit = pageSize,
                    types = _state.value.searchScope,
                )
            }
            result.onSuccess { page ->
                _state.update { prev ->
                    // De-dupe by id against the results already shown.
                    val seen = prev.searchResults.map { it.id }.toSet()
                    // Items whose id is already shown are dropped; earlier results keep their
                    // order.
                    val merged = prev.searchResults + page.items.filter { it.id !in seen }
                    // Search ends when the server flags it or the merged count reaches the total,
                    // e.g. total 120, 100 shown plus 20 new. A null total keeps the previous one.
                    prev.copy(
                        searchLoadingMore = false,
                        searchResults = merged,
                        searchTotal = page.totalSize ?: prev.searchTotal,
                        searchExhausted = page.exhausted || page.totalSize?.let { merged.size >= it } == true,
                    )
                }
            }.onFailure {
                // On failure searchExhausted is left unchanged, so a later call can retry the same
                // offset.
                _state.update { it.copy(searchLoadingMore = false) }
            }
        }
    }

    fun loadMovies(sectionKey: String? = null) {
        val s = _state.value
        // Prefer a movie section whose title begins with "Movies", then any movie
        // section, then the currently selected section.
        val key = sectionKey
            ?: s.sections.firstOrNull { it.type == "movie" && it.title.startsWith("Movies") }?.key
            ?: s.sections.firstOrNull { it.type == "movie" }?.key
            ?: s.selectedSectionKey
        if (key != null) loadLibrary(key) else navigate(Dest.Library)
    }

    // Opens the Music area. Serves the cached artist list if it is still fresh and
    // non-empty, otherwise fetches; a load that is still running is reused rather
    // than started a second time.
    fun loadMusic(offline: Boolean, force: Boolean = false): Job? {
        if (!offline) _state.update { it.copy(destination = Dest.Music) }
        // A running load is returned even when force is true.
        if (musicLoadJob?.isActive == true) return musicLoadJob
        // Example: loaded 9 minutes ago is fresh; 11 minutes ago refetches.
        val fresh = System.currentTimeMillis() - musicLoadedAt < musicTtlMs
        // A null return means there is no job to wait on.
        if (!force && fresh && _state.value.musicArtists.isNotEmpty()) return null // serve from state
        musicLoadJob = viewModelScope.launch { loadMusicNow() }
        return musicLoadJob
    }

    fun loadShows(sectionKey: String? = null) {
        val key = sectionKey ?: _state.value.sections.firstOrNull { it.type == "show" }?.key
        if (key != null) loadLibrary(key)
        else {
            DiagLog.w("lib", "loadShows: no show section in ${_state.value.sections.joinToString { it.type }}")
            navigate(Dest.Library)
        }
    }
}
