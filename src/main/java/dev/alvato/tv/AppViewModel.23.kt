package dev.alvato.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.alvato.tv.data.Friendly
import dev.alvato.tv.diag.DiagLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** All screen + playback state, plus the actions the UI invokes. */
class AppViewModel(val app: AlvaToApp) : ViewModel() {
    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state
    private val _musicFocusPlay = MutableStateFlow(false)
    private var pinJob: Job? = null
    /**
     * The music context to return to when playback is stopped, so the user
     * lands back where they were instead of always falling back to Artists.
     */
    private var musicReturnDest: Dest? = null
    private var musicReturnTab: String? = null
    private var musicReturnTrackId: String? = null

    fun startPin() {
        // Cancelling first means a repeated call restarts the flow instead of leaving an earlier
        // PIN request running alongside the new one.
        pinJob?.cancel()
        pinJob = viewModelScope.launch {
            // Any earlier code and error are cleared so the screen never shows a stale PIN while
            // the new one is being created.
            _state.update { it.copy(pinCode = null, error = null, loading = true) }
            runCatching {
                plex.createPin()
            }.onSuccess { session ->
                // The PIN id is left out of the log; code + expiry only.
                DiagLog.i("auth", "PIN code=${session.code} expiresIn=${session.expiresInSec}s (id withheld)")
                _state.update { it.copy(pinCode = session.code, error = null, loading = false) }
                pollPin(session.id, session.expiresInSec)
            }.onFailure {
                DiagLog.e("auth", "PIN create failed", it)
                _state.update { s -> s.copy(error = Friendly.message(it, "PIN failed"), loading = false) }
            }
        }
    }

    fun startUpdateDownload(): Job = viewModelScope.launch { runUpdateDownload(this@AppViewModel) }

    /**
     * Stop the current track. If the Now Playing tab is showing, switch back
     * to the music tab the user came from (Artists by default).
     */
    fun stopMusic() {
        viewModelScope.launch {
            // A failing stop is swallowed so the focus flag and tab below are still reset.
            runCatching { app.musicService.get()?.stopPlayback() }
            _musicFocusPlay.value = false
            if (_state.value.dest == Dest.Music && _state.value.musicTab == "np") {
                _state.update { it.copy(musicTab = musicReturnTab ?: "artists") }
            }
        }
    }

    /**
     * Tear the player down and bring the user back to the screen they came
     * from. Defaults to the Music destination when there is no recorded
     * origin.
     */
    fun stopMusicAndReturn() {
        viewModelScope.launch {
            runCatching { app.musicService.get()?.stopPlayback() }
            val dest = musicReturnDest ?: Dest.Music
            val tab = musicReturnTab
            val trackId = musicReturnTrackId
            // The return target is cleared before the state update, so a second call falls back to
            // the Music and Artists defaults.
            musicReturnDest = null
            musicReturnTab = null
            musicReturnTrackId = null
            _musicFocusPlay.value = false
            DiagLog.setScreen(dest.name)
            _state.update { s ->
                val newTab = when (dest) {
                    // "np" is never restored, because Now Playing has nothing to show once
                    // playback has stopped.
                    Dest.Music -> tab?.takeIf { it != "np" } ?: "artists"
                    Dest.Search -> s.musicTab
                    Dest.Artist -> "artists"
                    // Only the tabs listed here are kept for Album; any other recorded tab becomes
                    // "albums".
                    Dest.Album -> tab?.takeIf { it in setOf("albums", "recent", "playlists") } ?: "albums"
                    else -> tab ?: s.musicTab
                }
                s.copy(dest = dest, musicTab = newTab, trackId = trackId)
            }
        }
    }

    /** Pick a random title from the selected library section and open it. */
    fun surpriseMe() = viewModelScope.launch {
        val key = _state.value.selectedSectionKey ?: return@launch
        if (_state.value.demoMode) {
            // Demo mode picks from the items already loaded; an empty list opens nothing.
            _state.value.libraryItems.randomOrNull()?.let { openItem(it) }
            return@launch
        }
        runCatching {
            val section = _state.value.sections.firstOrNull { it.key == key }
            plex.surpriseMe(key, section?.type)?.let { openItem(it) }
        }.onFailure { err ->
            _state.update { it.copy(libraryError = Friendly.message(err)) }
        }
    }

    /** Toggle a row key in the Home hidden set and persist the Home layout. */
    fun toggleHomeHidden(key: String) = viewModelScope.launch {
        // A fresh copy is built so the set held in the current state is not changed in place.
        val next = _state.value.homeHidden.toMutableSet()
        // add returns false when the key is already present, so a second toggle removes it.
        if (!next.add(key)) next.remove(key)
        _state.update { it.copy(homeHidden = next) }
        prefs.setHomeOrder(
            _state.value.homeOrder.map { it.first },
            next,
            _state.value.homeCw,
        )
    }

}
