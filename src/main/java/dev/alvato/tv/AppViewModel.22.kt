package dev.alvato.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.alvato.tv.data.PlexItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel : ViewModel() {
    private var epMoreJob: Job? = null
    private val _state: MutableStateFlow<UiState>
    val state: StateFlow<UiState>
    private val pageSize: Int

    /**
     * Demo mode never loads seasons. Any running epMoreJob is cancelled before the first page
     * replaces the list.
     */
    fun selectSeason(season: PlexItem): Job = viewModelScope.launch {
        if (_state.value.demoMode) return@launch
        epMoreJob?.cancel()
        // Failures while loading the first page of the season are ignored.
        runCatching {
            // First page only, from offset 0. loadingMore is reset because this page replaces the
            // list.
            val page = plex.children(season.id, 0, pageSize)
            _state.update {
                it.copy(
                    pageItems = page.items,
                    totalSize = page.totalSize,
                    exhausted = page.exhausted,
                    loadingMore = false,
                    selectedSeasonId = season.id,
                )
            }
        }
    }

    fun setGenre(genre: String?) {
        _state.update { it.copy(libGenre = genre) }
        // State is updated first so the reload reads the new genre.
        loadLibrary(_state.value.selectedSectionKey)
    }

    fun setHomeCw(on: Boolean): Job = viewModelScope.launch {
        _state.update { it.copy(homeCw = on) }
        // Saves the current order keys and hidden list together with the new flag.
        prefs.setHomeOrder(
            _state.value.homeOrder.map { it.first },
            _state.value.homeHidden,
            on,
        )
    }

    fun setLibFilter(sort: String, genre: String?) {
        _state.update {
            // A new filter always resets the unwatched flag to false and the mode to "items".
            it.copy(libSort = sort, libUnwatched = false, libMode = "items", libGenre = genre)
        }
        loadLibrary(_state.value.selectedSectionKey)
    }

    fun setLibMode(mode: String) {
        _state.update { it.copy(libMode = mode) }
        loadLibrary(_state.value.selectedSectionKey)
    }

    fun setLibSort(sort: String) {
        _state.update { it.copy(libSort = sort) }
        loadLibrary(_state.value.selectedSectionKey)
    }

    fun setLibUnwatched(on: Boolean) {
        _state.update { it.copy(libUnwatched = on) }
        loadLibrary(_state.value.selectedSectionKey)
    }

    fun setLiveTab(tab: String) {
        _state.update { it.copy(screen = Dest.Live, liveTab = tab) }
    }

    fun setMusicTab(tab: String) {
        _state.update {
            it.copy(
                screen = Dest.Music,
                musicTab = tab,
                // true for any tab other than the album, recent and artist lists
                musicStatusLoading = when (tab) {
                    "albums", "recent", "artists" -> false
                    else -> true
                },
                musicStatusError = false,
            )
        }
        refreshMusicStatus()
    }

    fun setSearchScope(scope: String) {
        _state.update { it.copy(searchScope = scope) }
        val query = _state.value.searchQuery
        // A blank query only changes the scope and starts no search.
        if (query.isNotBlank()) {
            search(query)
        }
    }

    fun signOut(): Job = viewModelScope.launch {
        prefs.clearSession()
        // Replaces the whole state, so every field not set here goes back to its default.
        _state.value = UiState(booting = true, loading = false, screen = Dest.SignIn)
    }
}
