package dev.alvato.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.alvato.tv.data.PageResult
import dev.alvato.tv.data.PlexItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(private val app: AlvaToApp) : ViewModel() {

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state

    private val pageSize = MEDIA_PAGE_SIZE

    // The running pull-more request for the music tabs, if any.
    private var musicMoreJob: Job? = null

    fun loadMoreMusic() {
        val s = _state.value
        if (s.demoMode || s.musicLoadingMore || s.musicExhausted) return
        val key = s.musicSectionKey ?: return
        // A request already running blocks a second one, which would fetch the same offset.
        if (musicMoreJob?.isActive == true) return
        musicMoreJob = viewModelScope.launch {
            _state.update { it.copy(musicLoadingMore = true) }
            val snap = s
            val tab = snap.musicTab

            // Appends the fetched items that are not yet in the list and works out the
            // total and whether the tab is exhausted (loaded >= total, or the page says so).
            fun merge(
                items: List<PlexItem>,
                fetched: List<PlexItem>,
                page: PageResult,
                current: Int?,
            ): Triple<List<PlexItem>, Int?, Boolean> {
                val known = items.map { it.id }.toSet()
                val merged = items + fetched.filterNot { it.id in known }
                val total = page.totalSize ?: current
                // With totalSize 120, 100 loaded plus 20 new gives 120, so the tab is marked
                // exhausted.
                val exhausted = page.exhausted || (page.totalSize != null && merged.size >= page.totalSize)
                return Triple(merged, total, exhausted)
            }
            runCatching {
                when (tab) {
                    "albums" -> {
                        // The offset is the list's current size, so each request continues from
                        // however many items are already loaded.
                        val page = app.musicRepo.albums(key, _state.value.musicAlbums.size, pageSize)
                        _state.update {
                            // Merging inside update combines the page with the latest list, and
                            // filtering by id keeps an overlapping page from adding duplicates.
                            val (m, t, e) = merge(it.musicAlbums, page.items, page, it.musicTotal)
                            it.copy(musicAlbums = m, musicTotal = t, musicExhausted = e, musicLoadingMore = false)
                        }
                    }
                    "recent" -> {
                        val page = app.musicRepo.recentAlbums(key, _state.value.musicRecent.size, pageSize)
                        _state.update {
                            val (m, t, e) = merge(it.musicRecent, page.items, page, it.musicTotal)
                            it.copy(musicRecent = m, musicTotal = t, musicExhausted = e, musicLoadingMore = false)
                        }
                    }
                    "artists" -> {
                        val page = app.musicRepo.artists(key, _state.value.musicArtists.size, pageSize)
                        // Fill in artist artwork for the new page before merging it.
                        val enriched = app.musicRepo.enrichArtistArt(page.items)
                        _state.update {
                            val (m, t, e) = merge(it.musicArtists, enriched, page, it.musicTotal)
                            it.copy(musicArtists = m, musicTotal = t, musicExhausted = e, musicLoadingMore = false)
                        }
                    }
                    else -> _state.update { it.copy(musicExhausted = true, musicLoadingMore = false) }
                }
            }.onFailure {
                // A failure only clears the loading flag and leaves musicExhausted unchanged, so a
                // later call can retry the same offset.
                _state.update { st -> st.copy(musicLoadingMore = false) }
            }
        }
    }

}
