package dev.alvato.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.alvato.tv.data.JumpIndex
import dev.alvato.tv.data.PageResult
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.data.PlexRepository
import dev.alvato.tv.diag.DiagLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel : ViewModel() {
    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state
    private var libMoreJob: Job? = null

    // ─── jump-to-letter ──────────────────────────────────────────────────────


    /** Jump the library list to the first item starting with [letter].
     *  Pulls the next page(s) in when the target offset isn't loaded yet;
     *  silently stays put if the letter has no known offset. */
    fun jumpLibraryToLetter(letter: String): Job = viewModelScope.launch {
        val s = _state.value
        val sectionKey = s.selectedSectionKey ?: return@launch
        val offset = JumpIndex.offsetOf(s.jumpLetters, letter) ?: return@launch
        // Stops a pending load-more from appending pages alongside this loop.
        libMoreJob?.cancel()
        runCatching {
            // Keeps paging until at least 12 items past the offset are loaded. With offset 300 and
            // pages of 200 from an empty list, it loads 0–199, then 200–399, and stops at 400.
            while (_state.value.libraryItems.size <= offset + 12 && !_state.value.libExhausted) {
                val cur = _state.value
                val page = plex.sectionItems(sectionKey, cur.libraryItems.size, 200,
                    cur.libSort, cur.libUnwatched, cur.genreId)
                _state.update { st ->
                    val existing = st.libraryItems
                    // Items whose id is already in the list are dropped, so ids never repeat.
                    val more = page.items.filter { p -> existing.none { it.id == p.id } }
                    st.copy(libraryItems = existing + more, libTotal = page.totalSize ?: st.libTotal,
                        libExhausted = page.exhausted ||
                            (page.totalSize != null && existing.size + more.size >= page.totalSize),
                        libLoadingMore = false)
                }
                // Without this, a server that keeps returning empty pages but never reports
                // exhaustion would loop forever.
                if (page.items.isEmpty()) break
            }
        }.onFailure { e -> DiagLog.w("lib", "jump paging: ${e.message}") }
        // narrow the letter's offset down to a matching title in the loaded list
        val all = _state.value.libraryItems
        // With nothing loaded, `all[idx]` has no element to focus.
        if (all.isEmpty()) return@launch
        val idx = JumpIndex.refine(all.map { it.title }, offset, letter)
        _state.update { it.copy(libraryFocusId = all[idx].id, libraryIndex = idx) }
    }


}
