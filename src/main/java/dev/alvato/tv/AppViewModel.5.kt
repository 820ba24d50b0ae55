package dev.alvato.tv

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import dev.alvato.tv.data.AppPrefs
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.data.PlexRepository
import dev.alvato.tv.diag.DiagLog

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * All navigation + playback decisions live in a plain ViewModel so every branch
 * is a state transition (testable) and the Compose layer only *reports intents*.
 */
class AppViewModel(app: Application) : AndroidViewModel(app) {

    private val prefs = AppPrefs(app)
    private val plex = PlexRepository(BackendSelector.from(prefs))
    /** Direct Plex server (auto-discovered), or null to use the backend. */
    private var direct: DirectClient? = null

    /** A fully-resolved, ready-to-render watch screen. Built in one place by
     *  [resolvePlayback] and applied atomically in [watch] so the player/overlay
     *  paint complete — metadata, episode list, and the next-episode chain — in
     *  a single frame instead of popping in piecewise a second later. */
    private data class Resolved(
        val item: PlexItem,
        val details: PlexItem?,
        val parentId: String?,          // season id (for the shelf)
        val episodes: List<PlexItem>,
        val nextPlayable: PlexItem?,    // chain resolved already
        val serverId: String?,
        val requester: String?,
        val error: String?,
    )

    private val _state = MutableStateFlow(
        UiState(
            selectedRing = prefs.quality,
            subtitleSize = prefs.subtitleSize,
            // Ask is enabled only when an endpoint/key is configured.
            askEnabled = AskSeedConfig.isConfigured(
                prefs.askEndpoint,
                prefs.askBearerToken,
                BuildConfig.DEFAULT_ASK_ENDPOINT,
                BuildConfig.DEFAULT_ASK_BEARER,
            ),
            askBearerToken = prefs.askBearerToken,
            preferServer = prefs.preferServer,
            langOverride = prefs.langOverride,
            audioTrackOverride = prefs.audioTrackOverride,
        )
    )

    /** Current settings surface. */
    val askBearerToken: String get() = prefs.askBearerToken
    val askEndpoint: String get() = prefs.askEndpoint
    val state: StateFlow<UiState> = _state.asStateFlow()

    init {
        DiagLog.setScreen("Home")
        // Diagnostics: surface headline events as auto-dismissing toasts (debug
        // only). Errors/warnings only — info stays in the buffer + report.
        viewModelScope.launch {
            DiagLog.lines.collect { line ->
                if (BuildConfig.DEBUG && (line.level == DiagLog.ERROR || line.level == DiagLog.WARN)) {
                    // Toasts only in debug builds and only for ERROR/WARN lines. Every other line
                    // is dropped here.
                    showToast("${line.level}: ${line.message}")
                }
            }
        }
        // Fail-safe: a config/auth bug must never strand on a spinner.
        viewModelScope.launch {
            // One-shot check 5 s after start. If auth is still Checking, or shelves are loading
            // with none shown, drop to SignIn and clear the loading flag. Later state is never
            // touched by this.
            delay(5000)
            val s = _state.value
            val stuck = s.authStage == AuthStage.Checking ||
                (s.isLoadingShelves && s.shelves.isEmpty())
            if (stuck) _state.update {
                it.copy(authStage = AuthStage.SignIn, isLoadingShelves = false)
            }
        }
        // Stored token → straight to Home; otherwise (debug builds) start the
        // device-PIN flow.
        if (plex.hasToken) {
            _state.update { it.copy(authStage = AuthStage.Home) }
            DiagLog.setScreen("Home")
            viewModelScope.launch {
                // A configured server or a built-in backend URL is enough to try loading. Without
                // either, shelves can never load, so loading is cleared and an error shown.
                val serverOk = prefs.hasServer || BuildConfig.DEFAULT_BACKEND_URL.isNotBlank()
                if (serverOk) {
                    connectServers()
                    loadShelves()
                } else {
                    _state.update {
                        it.copy(isLoadingShelves = false, errorToast = "No server.")
                    }
                    DiagLog.w("auth", "no server + no default backend → cannot load shelves")
                }
            }
        } else if (BuildConfig.DEBUG) {
            // Debug: a Settings-seeded token is ignored — surface it distinctly.
            if (prefs.hasToken) DiagLog.w("auth", "debug: Settings-seeded token ignored")
            // Debug builds start the PIN flow whenever the repository has no token, even if
            // Settings stored one.
            startPin()
        } else {
            // No stored token: only warn when no default backend is configured.
            if (BuildConfig.DEFAULT_BACKEND_URL.isBlank()) {
                DiagLog.w("auth", "no backend configured (install from Play to sign in)")
            }
        }
    }

    /** Open the in-app detail page for a Plex item from the demo shelves. */
    fun openShowDetailDemo(item: PlexItem) {
        // Episodes and seasons open their show: grandparent id first, then parent id, then the
        // item's own id.
        val show = if (item.type == "episode" || item.type == "season") {
            item.copy(
                id = item.grandparentId ?: item.parentId ?: item.id,
                type = "show",
                title = item.showTitle ?: item.title,
            )
        } else {
            item
        }
        // With the fallback list, e2 becomes the resume episode because its offset 600.0 exceeds
        // 10.0, while e1's offset is 0.0.
        val demoEpisodes = demoItems().filter { it.type == "episode" }.ifEmpty {
            listOf(
                PlexItem(id = "e1", type = "episode", title = "Pilot", parentTitle = show.title,
                    subtitle = "S1 E1", duration = 40 * 60.0, viewOffset = 0.0),
                PlexItem(id = "e2", type = "episode", title = "Mid", parentTitle = show.title,
                    subtitle = "S1 E2", duration = 40 * 60.0, viewOffset = 600.0, viewCount = 0),
            )
        }
        val demoSeasons = listOf(
            PlexItem(id = "s1", type = "season", title = "Season 1", parentId = show.id),
        )
        // First in-progress episode, then first unwatched, then first episode.
        val active = demoEpisodes.firstOrNull { it.viewOffset > 10.0 }
            ?: demoEpisodes.firstOrNull { it.viewCount == 0 }
            ?: demoEpisodes.firstOrNull()
        // `type = "show"` also relabels items passed through unchanged, so the detail page always
        // gets a show.
        _state.update {
            it.copy(
                selectedShow = show.copy(type = "show"),
                selectedSeasonId = demoSeasons.first().id,
                showSeasons = demoSeasons,
                seasonEpisodes = demoEpisodes,
                detailReady = true,
                detailLoading = false,
                resumeEpisode = active,
                pendingEpisodeId = active?.id,
                dest = Dest.Detail,
            )
        }
    }

    private suspend fun pollPin(id: Long, expiresIn: Int) {
        // Deadline stops polling 5 s before the code's stated expiry; the 1000L keeps the math in
        // Long. With expiresIn = 600 it ends 595 s after the call.
        val deadline = System.currentTimeMillis() + expiresIn * 1000L - 5000L
        while (System.currentTimeMillis() < deadline) {
            delay(2000)
            // Only an error whose message is exactly "expired" ends polling here, returning
            // without calling startPin. Any other failure is logged and treated as "no token yet",
            // so the loop keeps going.
            val token = try { plex.pollPin(id) } catch (e: Throwable) {
                if (e.message == "expired") {
                    // The backend reports the code ran out.
                    _state.update { it.copy(pinError = "Code expired — getting a new one…") }
                    return
                }
                DiagLog.w("auth", "PIN poll: ${e.message}"); null
            }
            if (token != null) {
                // A reply without a usable token keeps the loop polling. The null/blank check is
                // what makes the `!!` below hold.
                if (!token.token.isNullOrBlank()) {
                    // Persist the token before switching to Home so the new session survives even
                    // if discovery below fails.
                    prefs.saveAuth(token.token!!, token.title)
                    _state.update {
                        it.copy(
                            isCheckingAuth = false,
                            isSignedIn = true,
                            dest = Dest.Home,
                            pinCode = null,
                            signedInAs = token.title,
                            shelves = emptyList(),
                            hero = null,
                            libraries = emptyList(),
                            loadingMessage = "Finding servers…",
                            isLoadingShelves = true,
                            shelfError = null,
                            showEmptyState = false,
                            isOffline = false,
                        )
                    }
                    DiagLog.setScreen("Home")
                    // Continue with server discovery using the new token.
                    connectServers()
                    // Leave without reaching the expiry path below, which would start a new PIN.
                    return
                }
            } else if (_state.value.pinError?.contains("expired") == true) {
                // Self-heal if the code silently expired while we slept.
                startPin(); return
            }
        }
        // Reached only when the deadline passes with no token; a fresh PIN replaces the old one.
        _state.update { it.copy(pinError = "Code expired — refreshing…") }
        startPin()
    }

}
