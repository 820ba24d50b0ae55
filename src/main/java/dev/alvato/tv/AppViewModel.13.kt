package dev.alvato.tv

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import dev.alvato.tv.diag.DiagLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(val app: AlvaToApp) : AndroidViewModel(app) {
    val pageSize: Int

    // ---------------- state ----------------
    val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state

    /** Load the next page of the selected season's episodes (infinite scroll). */
    private var epMoreJob: Job? = null
    fun loadMoreEpisodes() {
        val s = _state.value
        if (s.demoMode || s.epLoadingMore || s.epExhausted) return
        val sid = s.epSeasonId ?: return
        // The loading flag is set only once the coroutine runs, so this job check also blocks a
        // second call made before that happens.
        if (epMoreJob?.isActive == true) return
        epMoreJob = viewModelScope.launch {
            _state.update { it.copy(epLoadingMore = true) }
            try {
                // The offset is the count already held. With 50 loaded, a page size of 50 and a
                // total of 120, this asks from offset 50, and 100 merged items leave the list not
                // yet exhausted.
                val r = plex.children(sid, _state.value.episodes.size, pageSize)
                // Items whose id is already listed are dropped, so an overlapping page adds fewer
                // than it returned.
                _state.update { st ->
                    val merged = st.episodes.orEmpty() + r.items.filter { n -> st.episodes.orEmpty().none { it.id == n.id } }
                    st.copy(
                        episodes = merged, epTotal = r.totalSize ?: st.epTotal, epExhausted = r.exhausted || (r.totalSize != null && merged.size >= r.totalSize),
                        epLoadingMore = false,
                    )
                }
            } catch (e: Throwable) { _state.update { it.copy(epLoadingMore = false) } }
        }
    }

    /** Load the next page of the library grid (infinite scroll). */
    var libMoreJob: Job? = null
    fun loadMoreLibrary() {
        val s = _state.value
        // Collections mode is not paged here.
        if (s.demoMode || s.libLoadingMore || s.libExhausted || s.libMode == "collections") return
        val key = s.selectedSectionKey ?: return
        if (libMoreJob?.isActive == true) return
        libMoreJob = viewModelScope.launch {
            _state.update { it.copy(libLoadingMore = true) }
            try {
                val r = plex.sectionItems(key, _state.value.libraryItems.size, pageSize, _state.value.libSort, _state.value.libUnwatched, _state.value.genreId)
                _state.update { st ->
                    val merged = st.libraryItems.orEmpty() + r.items.filter { n -> st.libraryItems.orEmpty().none { it.id == n.id } }
                    // A response without a total keeps the previous total. The list counts as
                    // exhausted only when the server says so or the merged size reaches a reported
                    // total.
                    val total = r.totalSize ?: st.libTotal
                    st.copy(
                        libraryItems = merged, libTotal = total,
                        libExhausted = r.exhausted || (r.totalSize != null && merged.size >= r.totalSize),
                        libLoadingMore = false,
                    )
                }
            } catch (e: Throwable) {
                DiagLog.w("lib", "loadMore: ${e.message}")
                _state.update { it.copy(libLoadingMore = false) }
            }
        }
    }

    /** Load the next page of Live-TV recordings (infinite scroll). */
    private var liveRecMoreJob: kotlinx.coroutines.Job? = null
    fun loadMoreLiveRecordings() {
        val s = _state.value
        if (s.demoMode || s.liveRecLoadingMore || s.liveRecExhausted) return
        if (liveRecMoreJob?.isActive == true) return
        liveRecMoreJob = viewModelScope.launch {
            _state.update { it.copy(liveRecLoadingMore = true) }
            try {
                val r = app.live.loadRecordings(_state.value.liveRecordings.size, pageSize)
                _state.update { st ->
                    val merged = st.liveRecordings.orEmpty() + r.items.filter { n -> st.liveRecordings.orEmpty().none { it.id == n.id } }
                    val total = r.totalSize ?: st.liveRecTotal
                    st.copy(
                        liveRecordings = merged, liveRecTotal = total,
                        liveRecExhausted = r.exhausted || (r.totalSize != null && merged.size >= r.totalSize),
                        liveRecLoadingMore = false,
                    )
                }
            } catch (e: Throwable) { _state.update { it.copy(liveRecLoadingMore = false) } }
        }
    }
}
