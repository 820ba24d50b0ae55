package dev.alvato.tv

import android.content.Intent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dev.alvato.tv.data.Friendly
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.diag.DiagLog
import dev.alvato.tv.music.MusicPlaybackService
import dev.alvato.tv.watchnext.WatchNextPublisher

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel : ViewModel() {

    private val app = AlvaToApp.instance

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state

    // Where to go back to when leaving Now Playing

    private var musicReturnDest: Dest? = null
    private var musicReturnTab: String? = null
    private var musicReturnTrackId: String? = null

    fun openNowPlaying() {
        val cur = _state.value
        // Record the return target only when coming from outside Now Playing, so reopening it
        // never overwrites where Back should lead.
        if (cur.dest != Dest.Music || cur.musicTab != "np") {
            musicReturnDest = cur.dest
            musicReturnTab = cur.musicTab.takeIf { it != "np" }
        }
        _musicFocusPlay.value = true
        DiagLog.setScreen("Music")
        _state.update { it.copy(dest = Dest.Music, musicTab = "np") }
    }

    fun openSearch(scope: String, seed: String = ""): Job =
        viewModelScope.launch {
            // A failure to read recent searches still opens Search, with an empty list.
            val recents = try { prefs.recentSearches() } catch (_: Throwable) { emptyList() }
            _state.update { it.copy(dest = Dest.Search, searchScope = scope, searchResults = recents) }
            search(seed)
        }

    fun openVoiceSearch(scope: String) {
        _searchLaunchVoice.value = true
        openSearch(scope)
    }

    /** Starts playback of [tracks] from [start] and opens Now Playing. */
    fun playMusicQueue(tracks: List<PlexItem>, start: Int) {
        // An empty queue returns before the service is started.
        if (tracks.isEmpty()) return
        val cur = _state.value
        if (cur.dest != Dest.Music || cur.musicTab != "np") {
            musicReturnDest = cur.dest
            musicReturnTab = cur.musicTab
        }
        // Null when start is outside tracks.
        musicReturnTrackId = tracks.getOrNull(start)?.id
        val ctx = app
        ctx.startForegroundService(Intent(ctx, MusicPlaybackService::class.java))
        viewModelScope.launch {
            // Wait up to 20 × 100 ms for the service to become available.
            repeat(20) {
                val service = app.musicService.get()
                if (service != null) {
                    service.playQueue(tracks, start)
                    _musicFocusPlay.value = true
                    _state.update {
                        it.copy(dest = Dest.Music, musicTab = "np", musicQueue = tracks, musicPlayError = null)
                    }
                    return@launch
                }
                delay(100)
            }
            // Reached only after all 20 polls found no service.
            _state.update { it.copy(errorMessage = "Music service failed to start") }
        }
    }

    /** Loads the music library in the background after a short delay, if it isn't loaded yet. */
    fun prefetchMusic(): Job = viewModelScope.launch {
        // State is read after the delay, so demo mode and server readiness reflect the moment of
        // loading.
        delay(2500)
        val s = _state.value
        if (s.demoMode || !s.serverReady) return@launch
        if (s.musicArtists.isEmpty()) loadMusic(silent = true)
    }

    fun refreshHome() {
        viewModelScope.launch { refreshHomeInternal() }
    }

    /* Removes an item from Continue Watching (the server call is skipped in demo mode), drops it
     * from the loaded Home rows, and reports a readable error, or null on success, through onDone. */
    fun removeFromContinueWatching(item: PlexItem, onDone: (String?) -> Unit): Job =
        viewModelScope.launch {
            if (!_state.value.demoMode) {
                val err = try {
                    ContinueWatchingRemoval.errorFor(plex.removeFromContinueWatching(item.id))
                } catch (t: Throwable) {
                    DiagLog.e("home", "removeFromContinueWatching", t)
                    Friendly.message(t, "Couldn't remove it from Continue Watching")
                }
                // On failure the Home rows stay untouched, and onDone runs exactly once on every
                // path.
                if (err != null) { onDone(err); return@launch }
            }
            _state.update {
                it.copy(homeRows = ContinueWatchingRemoval.dropItem(it.homeRows, item.id))
            }
            // Also drop it from Watch Next; failures are ignored.
            runCatching { WatchNextPublisher.remove(app, item.id) }
            onDone(null)
        }

    /* Test-only hook: lets tests put the app in a known state directly. */
    internal fun replaceStateForTest(f: (UiState) -> UiState) {
        _state.update(f)
    }

    private val _homeScrollTop = MutableStateFlow(0)

    fun requestHomeTop() {
        // A counter rather than a flag: StateFlow drops a value equal to the current one, so each
        // request must be a new number to be seen again.
        _homeScrollTop.value = _homeScrollTop.value + 1
    }

    private val _musicFocusPlay = MutableStateFlow(false)

    /* One-shot voice-search launch flag. */
    private val _searchLaunchVoice = MutableStateFlow(false)
}
