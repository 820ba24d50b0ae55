package dev.alvato.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.alvato.tv.diag.DiagLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel : ViewModel() {
    /** Where Music returns to when leaving the now-playing screen. */
    private var musicReturnDest: Dest? = null
    private var musicReturnTab: String? = null
    private var musicReturnTrackId: String? = null

    internal val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    private val _musicFocusPlay = MutableStateFlow(false)

    /**
     * Falls back to Music when no return screen was recorded; the track id is kept only for Music,
     * Album and Artist.
     */
    fun leaveNowPlaying() {
        val ret = musicReturnDest ?: Dest.Music
        val tab = musicReturnTab?.takeIf { it != "np" }   // never return to the player tab
        val tid = musicReturnTrackId
        _musicFocusPlay.value = false
        DiagLog.setScreen(ret.name)
        _state.update {
            it.copy(selectedDest = ret,
                selectedTab = when (ret) {
                    // Only these tabs belong to the album screen; any other remembered tab, or
                    // none, falls back to albums.
                    Dest.Album -> tab?.takeIf { t -> t in listOf("albums", "recent", "playlists") } ?: "albums"
                    Dest.Artist -> "artists"
                    else -> tab ?: "artists" },
                selectedTrackId = if (ret == Dest.Music || ret == Dest.Album || ret == Dest.Artist) tid else null)
        }
    }

    fun loadHomeEditor() = viewModelScope.launch {
        // Cached sections are reused; otherwise they are fetched unless in demo mode. A failed
        // fetch gives an empty list, so only saved keys then appear, titled by their key.
        val secs = _state.value.let { if (it.sections.isNotEmpty()) it.sections
            else if (!it.demoMode) runCatching { plex.videoSections() }.getOrDefault(emptyList()) else it.sections }
        // With no saved order, the current section order is used as is.
        val saved = prefs.homeLibraryOrder().ifEmpty { secs.map { it.key } }
        // Saved order first (unknown keys keep the key as title), then sections not in the saved order.
        val titles = secs.associate { it.key to it.title }
        val ordered = saved.map { k -> Pair(k, titles[k] ?: k) }
        val rest = secs.filter { it.key !in saved }.map { Pair(it.key, it.title) }
        val all = ordered + rest
        _state.update { s -> s.copy(homeEditLibraries = all, homeHiddenLibraries = prefs.homeHidden(),
            continueWatchingEnabled = prefs.continueWatchingEnabled(),
            menuOrder = all.map { it.first }, menuHomeHidden = prefs.homeHidden(),
            menuHiddenLibraries = prefs.menuHiddenLibraries()) }
    }


    fun loadLibrary(key: String) = viewModelScope.launch { loadLibraryContents(key) }

}
