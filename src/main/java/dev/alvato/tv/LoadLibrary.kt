package dev.alvato.tv

import dev.alvato.tv.data.Friendly
import dev.alvato.tv.diag.DiagLog
import dev.alvato.tv.ui.DpadPolicy

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.async
import kotlinx.coroutines.flow.update

internal suspend fun AppViewModel.loadLibraryContents(sectionKey: String? = null) {
    // Without an explicit key or a selected section there is nothing to load, so state is left
    // untouched.
    val key = sectionKey ?: _state.value.selectedSectionKey ?: return
    // Stops a pending next-page load so it cannot append to the list being replaced.
    libMoreJob?.cancel()
    // a genre filter is dropped when another section is opened
    if (key != _state.value.selectedSectionKey && _state.value.genreId != null) {
        _state.update { it.copy(genreId = null) }
    }
    // Opened from another screen: once the section is known, focus goes to its marked top-bar
    // entry, so the first Down enters the page.
    val opening = _state.value.dest != Dest.Library
    // demo mode serves its own items and skips the network below
    if (_state.value.demoMode) {
        _state.update {
            it.copy(dest = Dest.Library, libraryItems = demoItems(), selectedSectionKey = key, loading = false,
                libTotal = demoItems().size, libExhausted = true)
        }
        if (opening) _libraryJump.value = DpadPolicy.LibraryLevel.Nav
        return
    }
    // Read before the update below sets dest, so reloading the open section keeps its items and
    // jump letters visible.
    val switchingSection = key != _state.value.selectedSectionKey || _state.value.dest != Dest.Library
    _state.update { it.copy(dest = Dest.Library, loading = true, error = null,
        jumpLetters = if (switchingSection) emptyList() else it.jumpLetters,
        libraryItems = if (switchingSection) emptyList() else it.libraryItems,
        libTotal = null, libExhausted = false) }

    // the PMS token is preferred over the account token
    val pmsTok = prefs.pmsToken() ?: prefs.token()
    val pmsBase = prefs.serverBase()
    // The server is rebound only when both token and base are non-blank; otherwise the previous
    // binding stays.
    if (pmsTok != null && !pmsTok.isBlank() && pmsBase != null && !pmsBase.isBlank()) {
        plex.setServer(pmsBase, pmsTok); app.bindServer(pmsBase, pmsTok)
    }
    runCatching {
        val value = _state.value
        // the genre list is fetched alongside the first page
        val genresAsync = viewModelScope.async { loadGenres(this@loadLibraryContents, key) }
        if (value.libMode == "collections") {
            val c = plex.collections(key)
            val hintGenres = genresAsync.await()
            _state.update { it.copy(
                dest = Dest.Library, libraryItems = c, selectedSectionKey = key, genres = hintGenres,
                status = null, loading = false, error = null,
                libTotal = c.size, libExhausted = true,
            ) }
        } else {
            val p = plex.sectionItems(key, 0, pageSize, value.libSort, value.libUnwatched, value.genreId)
            val hintGenres = genresAsync.await()
            _state.update { it.copy(
                dest = Dest.Library, libraryItems = p.items, selectedSectionKey = key, genres = hintGenres,
                status = null, loading = false, error = null,
                libTotal = p.totalSize, libExhausted = p.exhausted,
            ) }
        }
        if (opening) _libraryJump.value = DpadPolicy.LibraryLevel.Nav
        refreshJumpLetters(key)
    }.onFailure {
        DiagLog.e("lib", "loadLibrary", it)
        // Items already shown are kept; the same text goes to status and error.
        _state.update { s -> s.copy(status = Friendly.message(it), loading = false, error = Friendly.message(it)) }
    }
}
