package dev.alvato.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import dev.alvato.tv.diag.DiagLog
import dev.alvato.tv.ui.DpadPolicy
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(private val app: AlvaToApp) : ViewModel() {

    companion object {
        fun factory(app: AlvaToApp): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // Always builds an AppViewModel, whatever class is requested.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = AppViewModel(app) as T
        }
    }

    private var epMoreJob: Job? = null
    private var homeTopHasFocus = false
    private var letterJob: Job? = null
    private var libMoreJob: Job? = null
    private var liveRecMoreJob: Job? = null
    private var musicLoadJob: Job? = null
    private var musicLoadedAt = 0L
    private var musicMoreJob: Job? = null
    private var musicReturnDest: Dest? = null
    private var musicReturnTab: String? = null
    private var musicReturnTrackId: String? = null
    private var musicSectionTitle: String? = null
    private var pinJob: Job? = null
    private var searchMoreJob: Job? = null

    @Volatile
    private var updateCheckRunning = false

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()
    private val pageSize = 60
    private val navStack = ArrayDeque<Dest>()

    private val _homeFocusTop = MutableStateFlow(false)
    val homeFocusTop: StateFlow<Boolean> = _homeFocusTop.asStateFlow()
    private val _homeScrollTop = MutableStateFlow(0)
    val homeScrollTop: StateFlow<Int> = _homeScrollTop.asStateFlow()
    private var libraryLevel = DpadPolicy.LibraryLevel.Grid
    private val _libraryJump = MutableStateFlow<String?>(null)
    val libraryJump: StateFlow<String?> = _libraryJump.asStateFlow()
    private val _musicFocusPlay = MutableStateFlow(false)
    val musicFocusPlay: StateFlow<Boolean> = _musicFocusPlay.asStateFlow()
    private val _searchLaunchVoice = MutableStateFlow(false)
    val searchLaunchVoice: StateFlow<Boolean> = _searchLaunchVoice.asStateFlow()

    init {
        // Restore a saved server connection without re-pairing.
        viewModelScope.launch {
            prefs.ensureClientId()
            val t = prefs.token()
            val u = prefs.serverBase()
            // A blank token or address counts as no saved session.
            if (t.isNullOrBlank() || u.isNullOrBlank()) {
                // No saved session: show the sign-in screen and stop.
                _state.update {
                    // Positional arguments follow UiState's constructor order; reordering its
                    // fields changes their meaning here.
                    it.copy(true, false, Dest.SignIn)
                }
                return@launch
            }
            // Without a separately saved server token, the account token is used for both server
            // calls.
            val pms = prefs.pmsToken() ?: t
            // The client and the app are bound to the server before the state switches to Home and
            // loadHome starts, so the first load already targets this server.
            plex.setServer(u, pms)
            app.bindServer(u, pms)
            _state.update {
                val next = it.copy(
                    true,
                    true,
                    Dest.Home,
                    userTitle = prefs.userTitle(),
                    userThumb = prefs.userThumb(),
                    serverBrand = prefs.serverName(),
                    homeHubs = emptyList(),
                    homeError = null,
                    libSections = emptyList(),
                    statusLine = "Loading your library…",
                    busy = true,
                    errorMessage = null,
                    busyShowOnTv = true,
                    showRetry = false,
                    homeLoading = true,
                )
                // update may run this lambda more than once when the state changes at the same
                // moment, so this call can repeat.
                DiagLog.setScreen("Home")
                next
            }
            // Load the home screen in the background.
            viewModelScope.launch { loadHome() }
            maybeAutoCheckUpdate()
        }
        // This runs even without a saved session and alongside the block above; both go through
        // update, so neither drops the other's fields.
        viewModelScope.launch {
            // Full-screen lyrics is the fallback when the setting can't be read.
            val fs = runCatching { prefs.lyricsFullScreen() }.getOrDefault(true)
            _state.update { it.copy(lyricsFullScreen = fs) }
        }
    }

    private val musicFirstPage = 36
}
