/*
 * Holds the whole app's UI state in one StateFlow of UiState and exposes every action the screens
 * trigger: PIN sign-in, server discovery, the Home build, library, music, search and Live paging,
 * back navigation, music playback hand-off and update prompts. Each action launches a coroutine in
 * viewModelScope. It reads prefs, calls the Plex repository, music repository or live service, and
 * writes the results back as copies through _state.update. Mutable fields beside the flow hold
 * cross-call context: the back stack, per-feature Job handles that keep paging single-flight, and
 * where to return after Now Playing. Startup either restores a saved session or shows sign-in. A
 * successful PIN runs connectServers and then refreshHomeInternal, while demo mode skips the
 * network and uses fixed sample items.
 */
package dev.alvato.tv

import android.content.Intent
import android.os.SystemClock
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import dev.alvato.tv.data.AppPrefs
import dev.alvato.tv.data.Friendly
import dev.alvato.tv.data.JumpIndex
import dev.alvato.tv.data.PageResult
import dev.alvato.tv.data.PickedServer
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.data.PlexRepository
import dev.alvato.tv.data.PlexSection
import dev.alvato.tv.data.PlexServer
import dev.alvato.tv.data.ServerPicker
import dev.alvato.tv.diag.DiagLog
import dev.alvato.tv.live.LiveChannel
import dev.alvato.tv.live.LiveProgram
import dev.alvato.tv.music.LastFmTopSongs
import dev.alvato.tv.music.MusicPlaybackService
import dev.alvato.tv.ui.DpadPolicy
import dev.alvato.tv.ui.ShowRules
import dev.alvato.tv.update.UpdateChecker
import dev.alvato.tv.watchnext.WatchNextPublisher
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel over [AlvaToApp] that holds the app-wide [UiState]: all screen + playback state, plus
 * the actions the UI invokes.
 */
class AppViewModel(val app: AlvaToApp) : ViewModel() {

    /**
     * The factory ignores modelClass and returns an AppViewModel for any requested class, so the
     * unchecked cast only holds when the caller asks for AppViewModel.
     */
    companion object {
        fun factory(app: AlvaToApp): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = AppViewModel(app) as T
        }
    }

    /**
     * Handle of the running next-episodes request. loadMoreEpisodes will not start a second one
     * while it is active, and selectSeason cancels it so a page from the old season cannot be
     * appended to the new one.
     */
    private var epMoreJob: Job? = null
    /**
     * Set through noteHomeTopFocus. When it is true, a Back press on Home is not consumed, so the
     * system handles it.
     */
    private var homeTopHasFocus = false
    /**
     * refreshJumpLetters cancels this before starting a new lookup, so only the letters for the
     * latest section and sort can land in state.
     */
    private var letterJob: Job? = null
    /**
     * Guards loadMoreLibrary against overlapping pages. jumpLibraryToLetter cancels it before
     * doing its own paging, so the two cannot append the same offset twice.
     */
    internal var libMoreJob: Job? = null
    /**
     * Single-flight handle for loadMoreLiveRecordings, checked with isActive before a new page is
     * requested.
     */
    private var liveRecMoreJob: Job? = null
    /**
     * While this job is active, loadMusic returns it instead of launching a second loadMusicNow.
     */
    private var musicLoadJob: Job? = null
    /**
     * loadMusic compares this against musicTtlMs. With the value 0 the age is the whole epoch, so
     * the cached lists never count as fresh.
     */
    internal var musicLoadedAt = 0L // epoch millis of the last music load; 0 = never
    // A just-loaded music tab is trusted for this long instead of re-fetched on every open.
    private val musicTtlMs = 10 * 60_000L
    // The running pull-more request for the music tabs, if any.
    private var musicMoreJob: Job? = null
    /**
     * The music context to return to when playback is stopped or Now Playing is left, so the user
     * lands back where they were instead of always falling back to Artists.
     */
    private var musicReturnDest: Dest? = null
    /**
     * Music tab that was showing when Now Playing opened. openNowPlaying strips "np" before
     * storing, but playMusicQueue stores the tab as is, so every reader filters "np" out again.
     */
    private var musicReturnTab: String? = null
    /**
     * Id of the track a queue started from. Returning from the player turns it into focusTrackId,
     * so the list lands on that row.
     */
    private var musicReturnTrackId: String? = null
    /**
     * Title of the music section in use, both from cache and from the server. musicStatusFor puts
     * it in front of the artist count in the status line.
     */
    private var musicSectionTitle: String? = null
    /**
     * startPin cancels this before creating a code, so at most one PIN poll loop runs from it at a
     * time.
     */
    private var pinJob: Job? = null
    /**
     * search cancels this first, so a page requested for the previous query cannot be merged into
     * the new results.
     */
    private var searchMoreJob: Job? = null

    /**
     * Makes maybeAutoCheckUpdate single-flight. It is set before the launch and cleared in a
     * finally block, so a check that throws or returns early still frees it.
     */
    @Volatile
    private var updateCheckRunning = false

    /**
     * Every writer goes through update with copy. That keeps each change atomic against concurrent
     * updates from other coroutines in this class.
     */
    internal val _state = MutableStateFlow(UiState())
    /**
     * Callers get a read-only view, and only this class (and its bodies in this package) writes
     * _state.
     */
    val state: StateFlow<UiState> = _state.asStateFlow()
    /**
     * Page size for episodes, library, recordings, search and music "load more" requests. The
     * letter-jump loops request 200 items per page instead, to reach deep offsets in fewer calls.
     */
    internal val pageSize = 60
    /** In-app back history of destinations: screens to return to on Back, newest last. */
    internal val navStack = ArrayDeque<Dest>()

    /**
     * Reads app.plex on every access instead of caching it. setServer is called on it each time
     * the server or token changes.
     */
    internal val plex: PlexRepository
        get() = app.plex

    internal val prefs: AppPrefs
        get() = app.prefs

    /** One-shot request to move focus to the top of Home; cleared once consumed. */
    private val _homeFocusTop = MutableStateFlow(false)
    /**
     * Collected by Home. onBackPressed sets it, and consumeHomeFocusTop clears it after the focus
     * move.
     */
    val homeFocusTop: StateFlow<Boolean> = _homeFocusTop.asStateFlow()
    /**
     * This is a counter rather than a flag. StateFlow drops equal values, so each requestHomeTop
     * adds one (0, 1, 2…) and a collector sees every request, even repeated ones.
     */
    private val _homeScrollTop = MutableStateFlow(0)
    val homeScrollTop: StateFlow<Int> = _homeScrollTop.asStateFlow()
    /**
     * Last focus level reported by the library screen. onBackPressed hands it to
     * DpadPolicy.libraryBack, and navigate resets it to Grid when the destination is neither
     * Library nor Music.
     */
    private var libraryLevel = DpadPolicy.LibraryLevel.Grid
    /** Pending library jump; cleared once consumed. */
    internal val _libraryJump = MutableStateFlow<DpadPolicy.LibraryLevel?>(null)
    /**
     * Set only by onBackPressed on the Library screen. The screen moves focus to that level and
     * then calls consumeLibraryJump.
     */
    val libraryJump: StateFlow<DpadPolicy.LibraryLevel?> = _libraryJump.asStateFlow()
    /** One-shot request for the Music screen to focus play; cleared once consumed. */
    private val _musicFocusPlay = MutableStateFlow(false)
    val musicFocusPlay: StateFlow<Boolean> = _musicFocusPlay.asStateFlow()
    /** One-shot request for Search to start voice capture; cleared once consumed. */
    private val _searchLaunchVoice = MutableStateFlow(false)
    val searchLaunchVoice: StateFlow<Boolean> = _searchLaunchVoice.asStateFlow()

    /**
     * Two independent coroutines run here: one restores the session and starts Home, the other
     * reads the lyrics display setting.
     */
    init {
        // Restore a saved server connection without re-pairing.
        viewModelScope.launch {
            // Ensures a client id exists before any request or server pick reads it.
            prefs.ensureClientId()
            val (t, u) = prefs.savedSession()
            // Both the saved token and the saved server URL are required. If either is null or
            // blank, the app goes to sign-in instead of trying a half-restored connection.
            if (t.isNullOrBlank() || u.isNullOrBlank()) {
                // No saved session: show the sign-in screen and stop.
                _state.update {
                    it.copy(true, false, Dest.SignIn)
                }
                return@launch
            }
            // A server-specific token saved by connectServers wins. Otherwise the account token t
            // is used.
            val pms = prefs.pmsToken() ?: t
            plex.setServer(u, pms)
            // The same base URL and token are handed to app.bindServer as well as to the
            // repository, just as in every other server switch in this class.
            app.bindServer(u, pms)
            // Home is shown at once with empty rows and a loading status, so the screen has
            // something to render while loadHome runs in its own coroutine.
            _state.update {
                val next = it.copy(
                    true,
                    true,
                    Dest.Home,
                    userTitle = prefs.userTitle(),
                    userThumb = prefs.userThumb(),
                    serverName = prefs.serverName(),
                    homeRows = emptyList(),
                    sections = emptyList(),
                    status = "Loading your library…",
                    loading = true,
                    error = null,
                )
                DiagLog.setScreen("Home")
                next
            }
            // Load the home screen in the background.
            viewModelScope.launch { loadHome() }
            // Runs after the Home load has been launched, not after it finishes. The update check
            // does not wait for the library.
            maybeAutoCheckUpdate()
        }
        viewModelScope.launch {
            // Full-screen lyrics is the fallback when the setting can't be read.
            val fs = runCatching { prefs.lyricsFullScreen() }.getOrDefault(true)
            _state.update { it.copy(lyricsFullScreen = fs) }
        }
    }

    internal val musicFirstPage = 36

    /** (Re)loads Home in the background: the startup refresh (route probe, then the Home load). */
    fun loadHome(): Job = viewModelScope.launch { startupRefresh(this@AppViewModel) }

    /**
     * Reached from pollPin after a new sign-in and from retryHome when no server is saved. It
     * resolves a server for the account, persists it and loads Home. Any failure leaves the user
     * on Home with an error message and serverReady false.
     */
    private suspend fun connectServers() {
        _state.update {
            it.copy(
                status = "Finding servers\u2026",
                loading = true,
                error = null,
                demoMode = false,
            )
        }
        try {
            val token = prefs.token() ?: throw IllegalStateException("No auth token")
            // The repository first points at plex.tv with the account token, because listServers
            // queries the account's resources. It is re-pointed at the chosen server further down.
            plex.setServer("https://plex.tv", token)
            val servers = plex.listServers()
            DiagLog.i("auth", "resources servers=${servers.size}")
            // Prefer an owned server, then any server, then whatever the account lists first.
            val server: PlexServer = servers.firstOrNull { it.owned && it.provides.contains("server") }
                ?: servers.firstOrNull { it.provides.contains("server") }
                ?: servers.firstOrNull()
                ?: throw IllegalStateException("No Plex servers on this account")
            // ServerPicker picks one connection of the chosen server. Its base URL and access
            // token replace the account-level ones, and every connection is saved as JSON
            // alongside them.
            val picked: PickedServer = ServerPicker.pick(app.http, server, token, prefs.clientId())
            prefs.saveServer(
                picked.baseUrl,
                server.name,
                server.clientId,
                picked.accessToken,
                ServerPicker.connectionsToJson(server),
            )
            plex.setServer(picked.baseUrl, picked.accessToken)
            app.bindServer(picked.baseUrl, picked.accessToken)
            val baseUrl = picked.baseUrl
            DiagLog.i(
                "auth",
                "server=${server.name} via=${picked.via} host=" +
                    baseUrl.substringAfter("://", baseUrl).substringBefore('/'),
            )
            _state.update {
                it.copy(
                    dest = Dest.Home,
                    serverName = server.name,
                    status = null,
                    loading = false,
                    error = null,
                    serverReady = true,
                    demoMode = false,
                )
            }
            DiagLog.setScreen("Home")
            maybeAutoCheckUpdate()
            // Called inline, so connectServers only returns once Home has been rebuilt for the new
            // server.
            refreshHomeInternal()
        } catch (e: Exception) {
            // Any exception, including a missing token or an account with no servers, ends here.
            // Dest is still set to Home, so the error shows on the Home screen.
            DiagLog.e("auth", "connectServers failed", e)
            _state.update {
                it.copy(
                    dest = Dest.Home,
                    status = null,
                    loading = false,
                    error = Friendly.message(e, "Couldn't connect to your Plex server"),
                    serverReady = false,
                    demoMode = false,
                )
            }
        }
    }

    /**
     * Six fixed items used by the demo Home, demo detail and demo search. Only "d2" is an episode,
     * and it has a 900 s view offset.
     */
    internal fun demoItems(): List<PlexItem> {
        val genres = listOf("Sci-Fi")
        return listOf(
            PlexItem(
                "d1", "movie", "Horizon Line",
                summary = "A frozen world awakens under the aurora.",
                year = 2024,
                duration = 7860.0,
                genres = genres,
                quality = "4K HDR",
            ),
            PlexItem(
                "d2", "episode", "Beyond the Void",
                showTitle = "Echoes of Aurora",
                seasonEpisode = "S1 E6",
                duration = 2820.0,
                viewOffset = 900.0,
            ),
            PlexItem(
                "d3", "movie", "Starfall",
                year = 2024,
                duration = 8520.0,
                quality = "4K",
            ),
            PlexItem(
                "d4", "movie", "Neon Drift",
                year = 2023,
                duration = 6300.0,
            ),
            PlexItem(
                "d5", "show", "Tides of Ice",
                summary = "A frozen world awakens as ancient ice reveals a dark secret.",
                year = 2022,
                leafCount = 16,
                childCount = 2,
            ),
            PlexItem(
                "d6", "movie", "Obsidian Sky",
                year = 2021,
                duration = 7200.0,
            ),
        )
    }

    /**
     * The hero is the first sample. Continue Watching takes the first five, and the TV Shows row
     * is a shuffled copy, so its order changes on each call while the other rows stay fixed.
     */
    private fun loadDemoHome() {
        val items = demoItems()
        _state.update {
            it.copy(
                hero = items.first(),
                homeRows = listOf(
                    HomeRow("Continue Watching", items.take(5), false, cw = true),
                    HomeRow("Movies", items, true),
                    HomeRow("TV Shows", items.toMutableList().apply { shuffle() }, true),
                ),
                sections = listOf(
                    PlexSection("1", "Movies", "movie"),
                    PlexSection("2", "TV Shows", "show"),
                ),
                libraryItems = items,
                selectedSectionKey = "1",
                status = null,
                demoMode = true,
            )
        }
    }

    // Paints cached music data first, then loads the first music section from the server.
    private suspend fun loadMusicNow() {
        // The flags are set before anything else, so the Music screen shows "Loading music…"
        // through refreshMusicStatus while the cache and server are read.
        _state.update { it.copy(musicLoading = true, musicError = null) }
        refreshMusicStatus()

        // Demo mode: fixed sample artists, no server involved.
        if (_state.value.demoMode) {
            // All four tabs are marked loaded, so musicStatusFor shows the "Demo" line rather than
            // a loading text.
            val seed = listOf(
                PlexItem("ma1", "artist", "Aurora Ensemble"),
                PlexItem("ma2", "artist", "Neon Drift"),
            )
            _state.update {
                it.copy(
                    musicArtists = seed,
                    musicAlbums = seed,
                    musicPlaylists = emptyList(),
                    musicStatus = "Demo",
                    musicLoading = false,
                    musicLoadedTabs = setOf("artists", "albums", "recent", "playlists"),
                )
            }
            return
        }

        // Token choice matches the Home load: the server token first, then the account token.
        val token = prefs.pmsToken() ?: prefs.token()
        val base = prefs.serverBase()
        if (token.isNullOrBlank() || base.isNullOrBlank()) {
            _state.update {
                it.copy(musicStatus = null, musicLoading = false, musicError = "Not connected to a Plex server yet.")
            }
            return
        }
        // The music repository is taken from app right after bindServer, so it uses this base and
        // token.
        app.bindServer(base, token)
        val repo = app.musicRepo
        // The start time is used both for the cache-paint timing log and, through
        // loadMusicNowBody, for the rest of the load.
        val tPaint = SystemClock.elapsedRealtime()

        // Paint from the disk cache; a failure here is only logged.
        runCatching {
            // With no cached section list, return@runCatching skips only the cache paint. The
            // server load below still runs.
            val (sectionKey, sectionTitle) = repo.cachedSections()?.firstOrNull() ?: return@runCatching
            musicSectionTitle = sectionTitle
            val artists = repo.cachedArtists(sectionKey)
            val albums = repo.cachedAlbums(sectionKey)
            val recent = repo.cachedAlbums(sectionKey, "addedAt:desc")
            val playlists = repo.cachedPlaylists()
            _state.update { s ->
                var tabs = s.musicLoadedTabs
                // A tab counts as loaded only when its cached list is non-empty. An empty cache
                // leaves that tab on "Loading music…" until the server answers.
                if (artists != null && artists.items.isNotEmpty()) tabs = tabs + "artists"
                if (albums != null && albums.items.isNotEmpty()) tabs = tabs + "albums"
                if (recent != null && recent.items.isNotEmpty()) tabs = tabs + "recent"
                if (playlists != null && playlists.isNotEmpty()) tabs = tabs + "playlists"
                // Lists already in the state win over the cached ones.
                s.copy(
                    musicArtists = s.musicArtists.ifEmpty { artists?.items ?: emptyList() },
                    musicAlbums = s.musicAlbums.ifEmpty { albums?.items ?: emptyList() },
                    musicPlaylists = s.musicPlaylists.ifEmpty { playlists ?: emptyList() },
                    musicRecent = s.musicRecent.ifEmpty { recent?.items ?: emptyList() },
                    musicLoadedTabs = tabs,
                    musicSectionKey = s.musicSectionKey ?: sectionKey,
                )
            }
            refreshMusicStatus()
            if (artists != null) {
                DiagLog.i("music", "cache paint ${artists.items.size} artists in ${SystemClock.elapsedRealtime() - tPaint}ms")
            }
        }.exceptionOrNull()?.let { DiagLog.e("music", "cache read", it) }

        // Cache errors were handled above, so this block only covers the server side.
        try {
            val sections = repo.musicSections()
            // A server without a music section clears every music list, including any that were
            // painted from cache.
            if (sections.isEmpty()) {
                _state.update {
                    it.copy(
                        musicArtists = emptyList(),
                        musicAlbums = emptyList(),
                        musicPlaylists = emptyList(),
                        musicRecent = emptyList(),
                        musicStatus = null,
                        musicLoading = false,
                        musicError = "No music library on this server.",
                    )
                }
                return
            }
            val (sectionKey, sectionTitle) = sections.first()
            musicSectionTitle = sectionTitle
            // coroutineScope waits for every child launched by the body. A failure in any child is
            // rethrown into this try and reaches the catch below.
            coroutineScope {
                loadMusicNowBody(repo, sectionKey, this@AppViewModel, tPaint)
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling musicLoadJob is not turned into a "loadMusic" error or a
            // visible message.
            throw e
        } catch (e: Exception) {
            DiagLog.e("music", "loadMusic", e)
            val message = Friendly.message(e)
            _state.update {
                // Only show the error when there is nothing on screen.
                val nothingShown = it.musicArtists.isEmpty() && it.musicAlbums.isEmpty()
                // Example: when cached artists are on screen and the refresh fails, musicError
                // stays null and the old status line is kept. With empty artists and albums, the
                // error text shows instead.
                it.copy(
                    musicStatus = if (nothingShown) null else it.musicStatus,
                    musicLoading = false,
                    musicError = if (nothingShown) message else null,
                )
            }
        }
    }

    /**
     * Builds a "type:key" label, for example "movie:3" for a movie section whose key is "3".
     */
    private fun sectionLabel(section: PlexSection): String = "${section.type}:${section.key}"

    // Opens the detail screen for a show, season or episode: resolves the show, its seasons,
    // the episode to preselect and the first page of episodes of the selected season.
    suspend fun openShowDetail(item: PlexItem) {
        // If the metadata call returns null, the passed item is used as is, with its own type and
        // ids.
        var show = plex.metadata(item.id) ?: item
        // The show id depends on what was opened. An episode resolves to its grandparent, a season
        // to its parent, and anything else is taken as the show itself.
        val showId = when (show.type) {
            "episode" -> show.grandparentId ?: show.id
            "season" -> show.parentId ?: show.id
            else -> show.id
        }
        // The season seed is the season itself or the episode's season, and null for a show. It
        // decides which season starts selected.
        val seasonSeed = when (show.type) {
            "season" -> show.id
            "episode" -> show.parentId
            else -> null
        }
        val episodeSeed = if (show.type == "episode") show.id else null

        // For a season or episode, the show's own metadata is fetched. If that fails, the item is
        // relabelled with the show id and type "show".
        if (show.type != "show") {
            show = plex.metadata(showId) ?: show.copy(id = showId, type = "show")
        }

        // When no child has type "season", every child is used instead. This fetches the children
        // a second time.
        val seasons = plex.childrenAll(show.id).filter { it.type == "season" }.ifEmpty {
            plex.childrenAll(show.id)
        }
        // The on-deck lookup can fail. That is treated as "no on-deck episode" and does not abort
        // the detail page.
        val bridgeEpisode = runCatching { plex.showOnDeck(show.id) }.getOrNull()
        // Scans the seasons in order and fetches each one's full child list until the opened
        // episode's id is found. A deep episode can therefore cost one request per season.
        val seededEpisode = episodeSeed
            ?.let { seed -> seasons.firstNotNullOfOrNull { s -> plex.childrenAll(s.id).firstOrNull { it.id == seed } } }
        // The on-deck episode takes precedence over the episode that was opened.
        val selectedEpisode = bridgeEpisode
            ?: seededEpisode
            ?: runCatching { plex.firstUnwatchedEpisode(show.id, seasons) }.getOrNull()
        // Example: the user opens S1E3 while S2E1 is on deck. The selected episode is S2E1, but
        // the season is S1 (the seed) and the focus goes to S1E3. Only the play button points at
        // S2E1.
        val selectedSeasonId = seasonSeed ?: selectedEpisode?.parentId ?: seasons.firstOrNull()?.id
        // If the chosen id is not among the seasons, the first season is used. With no seasons at
        // all, the value is null and no page is loaded.
        val selectedSeason = seasons.firstOrNull { it.id == selectedSeasonId } ?: seasons.firstOrNull()
        val firstSeasonPage = selectedSeason?.let { plex.children(it.id, 0, pageSize) }
        val firstEpisodes = firstSeasonPage?.items.orEmpty()

        val current = _state.value
        // The current screen is pushed unless it is Detail or SignIn, or is already on top.
        // Opening detail from detail does not stack up Back entries.
        if (current.dest != Dest.Detail && current.dest != Dest.SignIn && navStack.lastOrNull() != current.dest) {
            navStack.addLast(current.dest)
        }
        DiagLog.setScreen("Detail")
        // The opened episode keeps the highlight even when playEpisode is the on-deck one. With no
        // season, episodes is empty and marked exhausted, so no further page loads.
        _state.update {
            // The type is forced to "show" because a season or episode fallback above may still
            // carry its own type.
            it.copy(
                dest = Dest.Detail,
                detail = show.copy(type = "show"),
                seasons = seasons,
                episodes = firstEpisodes,
                epSeasonId = selectedSeason?.id,
                focusEpisodeId = episodeSeed ?: selectedEpisode?.id,
                playEpisode = selectedEpisode,
                epTotal = firstSeasonPage?.totalSize,
                epExhausted = firstSeasonPage?.exhausted ?: true,
                epLoadingMore = false,
            )
        }
    }

    /** Open the in-app detail page for a Plex item from the demo shelves. */
    fun openShowDetailDemo(item: PlexItem) {
        val show = if (item.type == "episode" || item.type == "season") {
            item.copy(
                id = item.grandparentId ?: item.parentId ?: item.id,
                type = "show",
                title = item.showTitle ?: item.title,
            )
        } else {
            item
        }
        // Episodes come from demoItems. The two-episode list is used only when demoItems has none.
        val demoEpisodes = demoItems().filter { it.type == "episode" }.ifEmpty {
            listOf(
                PlexItem(id = "e1", type = "episode", title = "Pilot", showTitle = show.title,
                    seasonEpisode = "S1 E1", duration = 40 * 60.0, viewOffset = 0.0),
                PlexItem(id = "e2", type = "episode", title = "Mid", showTitle = show.title,
                    seasonEpisode = "S1 E2", duration = 40 * 60.0, viewOffset = 600.0, viewCount = 0),
            )
        }
        val demoSeasons = listOf(
            PlexItem(id = "s1", type = "season", title = "Season 1", parentId = show.id),
        )
        // First in-progress episode, then first unwatched, then first episode.
        val active = demoEpisodes.firstOrNull { it.viewOffset > 10.0 }
            ?: demoEpisodes.firstOrNull { it.viewCount == 0 }
            ?: demoEpisodes.firstOrNull()
        _state.update {
            it.copy(
                detail = show.copy(type = "show"),
                epSeasonId = demoSeasons.first().id,
                seasons = demoSeasons,
                episodes = demoEpisodes,
                loading = false,
                playEpisode = active,
                focusEpisodeId = active?.id,
                dest = Dest.Detail,
            )
        }
    }

    /**
     * Polls every 2 s until the code expires, then gets a new code. Example: expiresIn = 600 gives
     * a deadline 595 s away, so at most about 297 polls.
     */
    private suspend fun pollPin(id: Long, expiresIn: Int) {
        val deadline = System.currentTimeMillis() + expiresIn * 1000L - 5000L
        while (System.currentTimeMillis() < deadline) {
            // The delay comes first, so the first poll happens 2 s after the code is shown.
            delay(2000)
            // Only an error whose message is exactly "expired" ends polling here, starting a new
            // PIN. Any other failure is logged and treated as "no token yet",
            // so the loop keeps going.
            val token = try { plex.pollPin(id) } catch (e: Throwable) {
                if (e.message == "expired") {
                    // The backend reports the code ran out.
                    _state.update { it.copy(pinError = "Code expired — getting a new one…") }
                    // startPin cancels pinJob, which is the job this loop runs in, and launches a
                    // fresh one, so the loop must return right away.
                    startPin(); return
                }
                DiagLog.w("auth", "PIN poll: ${e.message}"); null
            }
            // A non-null answer with a blank token means the code was not linked yet, so the loop
            // keeps polling.
            if (token != null) {
                if (!token.token.isNullOrBlank()) {
                    // The non-null assertion is backed by the isNullOrBlank check just above it.
                    prefs.saveAuth(token.token!!, token.title)
                    _state.update {
                        it.copy(
                            signedIn = true,
                            dest = Dest.Home,
                            pinCode = null,
                            userTitle = token.title,
                            homeRows = emptyList(),
                            hero = null,
                            sections = emptyList(),
                            status = "Finding servers…",
                            loading = true,
                            error = null,
                        )
                    }
                    DiagLog.setScreen("Home")
                    // Continue with server discovery using the new token.
                    connectServers()
                    // connectServers has already run in this coroutine, so the loop ends here.
                    return
                }
            } else if (_state.value.pinError?.contains("expired") == true) {
                // Self-heal if the code silently expired while we slept.
                startPin(); return
            }
        }
        // Reached when the deadline passes without a token. A new code is requested instead of
        // leaving an expired one on screen.
        _state.update { it.copy(pinError = "Code expired — refreshing…") }
        startPin()
    }

    /**
     * Rebuilds every Home row, the hero and the library list. It is called from the startup
     * refresh, connectServers, retryHome and refreshHome. Per-row failures only drop that row, and
     * a failure outside them keeps the previous rows and shows an error.
     */
    suspend fun refreshHomeInternal() {
        // Backfill the signed-in account identity before loading Home.
        refreshUserProfile()
        // Runs after the profile refresh. Demo mode needs no server, so the sample Home is loaded
        // and the method returns.
        if (_state.value.demoMode) {
            loadDemoHome()
            return
        }
        // Prefer the PMS token; fall back to the stored token.
        val token = prefs.pmsToken() ?: prefs.token()
        // Without a saved token or server base, the method stops with an error and leaves the old
        // rows in place.
        val base = prefs.serverBase()
        if (token.isNullOrBlank() || base.isNullOrBlank()) {
            _state.update { it.copy(loading = false, error = "Not connected to a Plex server yet.") }
            return
        }
        // The repository and the app are re-pointed on every refresh, so a token saved by another
        // path since the last load is used.
        plex.setServer(base, token)
        app.bindServer(base, token)

        _state.update {
            it.copy(status = "Loading library…", loading = true, error = null)
        }
        // Only failures outside the runCatching wrappers reach the catch: section listing, prefs
        // reads and state building.
        try {
            // Movie/show libraries of the server.
            val sections = plex.videoSections()
            DiagLog.i("lib", "videoSections=${sections.size}")
            if (sections.isEmpty()) DiagLog.w("lib", "No movie/show sections returned")

            // Initialise / repair the persisted Home prefs for the current libraries.
            prefs.ensureHomePrefs(sections.map { it.key to it.title })
            // An empty saved order falls back to the server's section order, so the first Home
            // shows every library.
            val order = prefs.homeLibraryOrder().ifEmpty { sections.map { it.key } }
            // Keys hidden from Home.
            val hidden = prefs.homeHidden()
            val hiddenMenu = prefs.menuHiddenLibraries()
            // A failure here gives an empty list, so the load continues without Continue Watching
            // rows.
            val continueWatching = runCatching { plex.continueWatching() }
                .onFailure { DiagLog.e("lib", "continueWatching", it) }
                .getOrDefault(emptyList())

            // Row order: Continue Watching and On Deck first, then one Recently Added row per
            // visible library in the saved order, then Recently Added Music last.
            val rows = buildList<HomeRow> {
                val progressEnabled = prefs.continueWatchingEnabled()
                // Example: with [movie, episode, clip] in progress, the rows are "Continue
                // Watching" with the movie and "On Deck" with the episode, and the clip is
                // dropped. Only when neither bucket has items is the whole list shown in one row.
                if (progressEnabled && continueWatching.isNotEmpty()) {
                    val movies = continueWatching.filter { it.type == "movie" }
                    val tv = continueWatching.filter { it.type == "episode" || it.type == "show" }
                    if (movies.isNotEmpty()) add(HomeRow(title = "Continue Watching", items = movies, posters = false, cw = true))
                    if (tv.isNotEmpty()) add(HomeRow(title = "On Deck", items = tv, posters = false, cw = true))
                    if (movies.isEmpty() && tv.isEmpty())
                        add(HomeRow(title = "Continue Watching", items = continueWatching, posters = false, cw = true))
                }

                // Recently Added per visible library, in the saved Home order.
                for (key in order) {
                    // Keys the user hid from Home are skipped.
                    if (key in hidden) continue
                    // Keys for libraries the server no longer returns are skipped as well, so a
                    // stale saved order cannot produce an empty row.
                    val sec = sections.firstOrNull { it.key == key } ?: continue
                    // Up to 16 items per library. A failed call gives an empty list, and that row
                    // is left out below.
                    var recent = runCatching { plex.recentlyAdded(sec.key, 16) }
                        .onFailure { DiagLog.e("lib", "recentlyAdded ${sec.title}", it) }
                        .getOrDefault(emptyList())
                    if (sec.type == "show") {
                        // Keep only shows that still have unwatched episodes.
                        val showIds = ShowRules.recentShowIds(recent)
                        // The counts are fetched in parallel; a failed count drops only that
                        // show's entry, never the whole Home load.
                        val counts = unwatchedCounts(showIds)
                        // The show list is rebuilt from the fetched counts. Shows that no longer
                        // have unwatched episodes fall out of the row.
                        recent = ShowRules.withShowUnwatched(recent, counts)
                    }
                    // Examples: a show section "TV Shows" gives "Recently Added TV", "Anime" gives
                    // "Recently Added TV · Anime", and a movie section "Films" gives "Recently
                    // Added Movies · Films". The "TV" check is case-sensitive, while "TV Show"
                    // ignores case.
                    val rowTitle = when (sec.type) {
                        "show" -> {
                            if (!sec.title.contains("TV") && !sec.title.contains("TV Show", ignoreCase = true)) {
                                "Recently Added TV · ${sec.title}"
                            } else {
                                "Recently Added TV"
                            }
                        }
                        "movie" -> {
                            if (!sec.title.contains("Movies") && !sec.title.contains("Movie")) {
                                "Recently Added Movies · ${sec.title}"
                            } else {
                                "Recently Added Movies"
                            }
                        }
                        else -> "Recently Added · ${sec.title}"
                    }
                    // Libraries with nothing recent get no row at all.
                    if (recent.isNotEmpty()) {
                        add(HomeRow(title = rowTitle, items = recent, posters = true))
                    }
                }

                // Recently Added Music: newest albums of the first music section.
                val albums = runCatching {
                    // Only the first music section feeds the music row. With no music section, the
                    // row stays empty and is not added.
                    val musicKey = app.musicRepo.musicSections().firstOrNull()?.first
                    if (musicKey == null) {
                        emptyList()
                    } else {
                        app.musicRepo.recentAlbums(musicKey, 0, 16).items
                    }
                }
                    .onFailure { DiagLog.e("lib", "recentlyAddedMusic", it) }
                    .getOrDefault(emptyList())
                // Album art is square, so this row is flagged as square and not as posters.
                if (albums.isNotEmpty()) {
                    add(HomeRow(title = "Recently Added Music", items = albums, posters = false, square = true))
                }
            }

            // Hero: up to 5 distinct poster-row items with artwork, else Continue Watching items.
            val heroItems = rows.filter { it.posters }
                .flatMap { it.items }
                .filter { !it.thumb.isNullOrBlank() || !it.art.isNullOrBlank() }
                .distinctBy { it.id }
                .take(5)
                .ifEmpty {
                    // Hero fallback when no poster row has art: Continue Watching items with a
                    // thumb or art come first. If none of them has any, the first five are used
                    // anyway.
                    if (continueWatching.isNotEmpty()) {
                        val withArt = continueWatching.filter { !it.thumb.isNullOrBlank() || !it.art.isNullOrBlank() }
                        (if (withArt.isEmpty()) continueWatching else withArt).take(5)
                    } else {
                        emptyList()
                    }
                }
            // The hero stays null only when both the hero list and Continue Watching are empty.
            val heroItem = heroItems.firstOrNull() ?: continueWatching.firstOrNull()
            // The "no libraries" message shows only when there are neither rows nor sections. A
            // server with sections but no recent items shows an empty Home without an error.
            val message = if (rows.isEmpty() && sections.isEmpty()) {
                "Connected to ${prefs.serverName() ?: "Plex"} but no movie/TV libraries were returned."
            } else {
                null
            }
            // selectedSectionKey keeps any earlier choice and otherwise takes the first section,
            // so the Library screen has a default.
            _state.update {
                it.copy(
                    homeRows = rows,
                    hero = heroItem,
                    heroItems = heroItems,
                    sections = sections,
                    selectedSectionKey = it.selectedSectionKey ?: sections.firstOrNull()?.key,
                    status = null,
                    loading = false,
                    error = message,
                    menuHiddenLibraries = hiddenMenu,
                    // Each key with its library title; a key without a section keeps the key.
                    homeOrder = order.map { key -> key to (sections.firstOrNull { s -> s.key == key }?.title ?: key) },
                    homeHidden = hidden,
                )
            }
            // Best-effort; never fails the load.
            runCatching { WatchNextPublisher.publish(app, continueWatching) }
            // Prefetch the music snapshot so audio is ready when Music is opened.
            prefetchMusic()
        } catch (e: Exception) {
            // Status and loading are cleared, so the spinner stops while the old Home content
            // stays visible under the error.
            DiagLog.e("lib", "refreshHome failed", e)
            // Rows and hero from the previous state are kept.
            _state.update {
                it.copy(status = null, loading = false,
                    error = Friendly.message(e, "Couldn't load your library"))
            }
        }
    }

    /** Reloads the jump-to-letter index; only an items grid sorted by title has one. */
    internal fun refreshJumpLetters(sectionKey: String) {
        // The previous lookup is cancelled even when this call ends up clearing the letters.
        letterJob?.cancel()
        val st = _state.value
        // Only the items grid sorted by title ascending has letter offsets. Any other mode or sort
        // clears the jump bar.
        if (st.libMode == "items" && st.libSort == "titleSort:asc") {
            letterJob = viewModelScope.launch {
                val letters = runCatching {
                    plex.firstCharacters(sectionKey, st.libUnwatched, st.genreId)
                }.onFailure { DiagLog.w("lib", "firstCharacter: ${it.message}") }
                    .getOrDefault(emptyList())
                // The section and sort are checked again inside update, because the request may
                // finish after the user has changed them.
                _state.update { s ->
                    // Drop the result if the user moved to another section or sort meanwhile.
                    if (s.selectedSectionKey == sectionKey && s.libSort == "titleSort:asc") {
                        s.copy(jumpLetters = letters)
                    } else {
                        s
                    }
                }
            }
            return
        }
        // Runs when the sort or mode has no index, so a stale bar from an earlier title sort
        // disappears.
        _state.update { it.copy(jumpLetters = emptyList()) }
    }

    /**
     * The two lookups run one after the other. A failed one gives an empty list, and filterValues
     * drops empty tabs. jumpMusicToLetter then finds no entry for that tab and does nothing.
     */
    internal fun refreshMusicLetters(sectionKey: String): Job = viewModelScope.launch {
        val repository = app.musicRepo
        // Plex item types: 8 = artist, 9 = album.
        val artistLetters = runCatching { repository.firstCharacters(sectionKey, 8) }.getOrDefault(emptyList())
        val albumLetters = runCatching { repository.firstCharacters(sectionKey, 9) }.getOrDefault(emptyList())
        _state.update {
            it.copy(
                musicJumpLetters = mapOf("artists" to artistLetters, "albums" to albumLetters)
                    .filterValues { letters -> letters.isNotEmpty() }
            )
        }
    }

    /**
     * musicStatusFor is evaluated inside update against the newest state, so the line matches the
     * tab and lists at the moment of writing.
     */
    internal fun refreshMusicStatus() {
        _state.update { it.copy(musicStatus = musicStatusFor(it, musicSectionTitle)) }
    }

    /**
     * Every failure of the user fetch is swallowed, so Home loads even when the profile cannot be
     * read.
     */
    private suspend fun refreshUserProfile() {
        runCatching {
            val user = plex.fetchUser()
            val thumb = user.thumb
            if (!thumb.isNullOrBlank()) {
                // The thumb is persisted only when it is not blank. The title and thumb in state
                // keep their previous values when the server sends null.
                prefs.saveUserThumb(user.thumb)
            }
            _state.update {
                it.copy(
                    userTitle = user.title ?: it.userTitle,
                    userThumb = user.thumb ?: it.userThumb,
                )
            }
        }
    }

    /**
     * Marks the session as signed in with no server. Every network path that checks demoMode then
     * uses sample data instead.
     */
    fun enterDemo() {
        // The loading flag is cleared here, since Home is filled at once by `loadDemoHome`.
        _state.update {
            it.copy(
                demoMode = true,
                signedIn = true,
                userTitle = "Demo",
                serverName = "Demo",
                dest = Dest.Home,
                loading = false,
                error = null,
            )
        }
        // loadDemoHome runs synchronously, so Home has rows by the time the update check is
        // started.
        loadDemoHome()
        maybeAutoCheckUpdate()
    }

    // ---- navigation ----

    fun go(dest: Dest) = navigate(dest, push = true)

    /**
     * Clearing the stack first means Back from Home cannot return into an older screen. push is
     * false so Home itself is not recorded.
     */
    fun goHome() {
        navStack.clear()
        navigate(Dest.Home, push = false)
        refreshHome()
    }

    /**
     * The consume functions reset one-shot requests after the UI has acted on them. StateFlow only
     * emits on change, so the next request must start from the cleared value to be seen.
     */
    fun consumeLibraryJump() { _libraryJump.value = null }

    fun consumeMusicFocusPlay() { _musicFocusPlay.value = false }

    fun consumeSearchLaunchVoice() { _searchLaunchVoice.value = false }

    fun consumeHomeFocusTop() { _homeFocusTop.value = false }

    // ---- live subscriptions ----

    /** Cancels a live subscription, then reloads the list; failures are reported in the same status message. */
    fun cancelLiveSub(id: String) = viewModelScope.launch {
        runCatching {
            // Cancelling and reloading sit in one runCatching. A failed reload after a successful
            // cancel also shows its error text as the status.
            app.live.cancelSubscription(id)
            _state.update {
                it.copy(
                    liveSubs = app.live.loadSubscriptions(),
                    liveStatus = "Cancelled",
                )
            }
        }.onFailure { e ->
            _state.update { it.copy(liveStatus = Friendly.message(e)) }
        }
    }

    // ---- one-shot state ----

    fun clearUpdateProgress() {
        // Clears only the download progress. An offered update stays available.
        _state.update { it.copy(updateProgress = null) }
    }

    fun consumeDeepPlay() {
        // The state is copied only when a deep-play id is set. Otherwise update gets the same
        // instance back and nothing is emitted.
        _state.update { if (it.deepPlayId != null) it.copy(deepPlayId = null) else it }
    }

    fun consumeFocusTrackId() {
        _state.update { it.copy(focusTrackId = null) }
    }

    /** Remembers the offered version as dismissed (if it has a name) and hides the prompt. */
    fun dismissUpdatePrompt() = viewModelScope.launch {
        // The saved name is what shouldPrompt compares against in maybeAutoCheckUpdate, so the
        // same version does not prompt again after it is dismissed.
        val versionName = _state.value.updateAvailable?.versionName
        if (!versionName.isNullOrBlank()) {
            prefs.setDismissedUpdateVersion(versionName)
        }
        _state.update { it.copy(updateAvailable = null, updateProgress = null) }
    }

    // ─── jump-to-letter ──────────────────────────────────────────────────────

    /** Jump the library list to the first item starting with [letter].
     *  Pulls the next page(s) in when the target offset isn't loaded yet;
     *  silently stays put if the letter has no known offset. */
    fun jumpLibraryToLetter(letter: String): Job = viewModelScope.launch {
        // The state is read once at the start. A section key or letter without an offset ends the
        // jump with no change.
        val s = _state.value
        val sectionKey = s.selectedSectionKey ?: return@launch
        val offset = JumpIndex.offsetOf(s.jumpLetters, letter) ?: return@launch
        // Cancels infinite-scroll paging first, so it cannot fetch the same offset in parallel
        // with the loop below.
        libMoreJob?.cancel()
        runCatching {
            // Pages of 200 are fetched until the list reaches 12 items past the target. Example:
            // offset 450 with 60 loaded fetches at 60, 260 and 460, and stops at 660 > 462 if
            // every page is full.
            while (_state.value.libraryItems.size <= offset + 12 && !_state.value.libExhausted) {
                val cur = _state.value
                val page = plex.sectionItems(sectionKey, cur.libraryItems.size, 200,
                    cur.libSort, cur.libUnwatched, cur.genreId)
                _state.update { st ->
                    val existing = st.libraryItems
                    // Items are de-duplicated by id against what is already loaded, so overlapping
                    // pages do not add twice.
                    val more = page.items.filter { p -> existing.none { it.id == p.id } }
                    // The list is marked exhausted when the server says so or when the count
                    // reaches totalSize, which also stops infinite scroll.
                    st.copy(libraryItems = existing + more, libTotal = page.totalSize ?: st.libTotal,
                        libExhausted = page.exhausted ||
                            (page.totalSize != null && existing.size + more.size >= page.totalSize),
                        libLoadingMore = false)
                }
                // An empty page ends the loop even when the server never marks the end, so the
                // loop cannot spin forever.
                if (page.items.isEmpty()) break
            }
        }.onFailure { e -> DiagLog.w("lib", "jump paging: ${e.message}") }
        // narrow the letter's offset down to a matching title in the loaded list
        val all = _state.value.libraryItems
        // Nothing loaded, for example after a failed first page, leaves focus where it was.
        if (all.isEmpty()) return@launch
        // refine narrows the server's offset to a matching title in the loaded titles. Its result
        // indexes the list directly below, so it must stay inside the list.
        val idx = JumpIndex.refine(all.map { it.title }, offset, letter)
        // Focus id and scroll index are set together, so the grid scrolls to the item and focuses
        // it.
        _state.update { it.copy(libraryFocusId = all[idx].id, libraryScrollIndex = idx) }
    }

    /** Jump the music list to the first item starting with `letter`. */
    fun jumpMusicToLetter(letter: String) = viewModelScope.launch {
        val cur = _state.value
        val tab = cur.musicTab
        // Only the artists and albums tabs have letter offsets, from refreshMusicLetters. Other
        // tabs ignore the jump.
        if (tab != "artists" && tab != "albums") return@launch
        val secKey = cur.musicSectionKey ?: return@launch
        // The lookup fails when refreshMusicLetters stored no letters for this tab.
        val offsets = cur.musicJumpLetters[tab] ?: return@launch
        val baseOffset = JumpIndex.offsetOf(offsets, letter) ?: return@launch

        // Cancel any in-flight "load-more" paging so it can't
        // interleave with the paging done for this jump.
        musicMoreJob?.cancel()

        // Page until one of:
        //   • the loaded list covers baseOffset + 12,
        //   • Plex says we've reached the end,
        //   • a single page comes back empty,
        //   • 20 pages have been fetched.
        // A failure is logged and the jump still goes ahead.
        runCatching {
            // Overshoot the paging goal past the landing item so the
            // user has rows below the jump target too.
            var fetched = 0
            // loadedSize grows by the raw page size rather than by de-duplicated items, so the
            // next start offset follows the server's paging.
            var loadedSize = when (tab) {
                "artists" -> _state.value.musicArtists.size
                else -> _state.value.musicAlbums.size
            }
            while (loadedSize <= baseOffset + 12
                && !_state.value.musicExhausted
                && fetched < 20) {
                // The counter caps the loop at 20 pages of 200, about 4,000 items past what was
                // loaded, even if the server never reports the end.
                fetched++
                when (tab) {
                    "artists" -> {
                        val p = app.musicRepo.artists(secKey, start = loadedSize, size = 200)
                        // Each page of artists gets its artwork filled in before it is merged,
                        // just as in loadMoreMusic.
                        val upgraded = app.musicRepo.enrichArtistArt(p.items)
                        _state.update { s ->
                            val existingIds = s.musicArtists.map { it.id }.toSet()
                            val fresh = upgraded.filter { it.id !in existingIds }
                            // musicExhausted is one flag shared by every music tab, and this write
                            // uses the page's own end marker.
                            s.copy(musicArtists = s.musicArtists + fresh, musicExhausted = p.exhausted)
                        }
                        loadedSize += p.items.size
                        if (p.items.isEmpty()) break
                    }
                    else -> {
                        val p = app.musicRepo.albums(secKey, start = loadedSize, size = 200)
                        _state.update { s ->
                            val existingIds = s.musicAlbums.map { it.id }.toSet()
                            val fresh = p.items.filter { it.id !in existingIds }
                            s.copy(musicAlbums = s.musicAlbums + fresh, musicExhausted = p.exhausted)
                        }
                        loadedSize += p.items.size
                        if (p.items.isEmpty()) break
                    }
                }
            }
        }.onFailure { DiagLog.w("music", "jump paging: ${it.message}") }

        // Refine the server-supplied offset against the whole
        // loaded list of titles.
        val loaded = when (tab) {
            "artists" -> _state.value.musicArtists
            else -> _state.value.musicAlbums
        }
        // With nothing loaded, there is no title to refine against, so the jump is dropped.
        if (loaded.isEmpty()) return@launch
        val titles = loaded.map { it.title }
        val refined = JumpIndex.refine(titles, baseOffset, letter)
        // The nonce is bumped on every jump, so a second jump to the same index still changes
        // state and the list scrolls again.
        _state.update {
            it.copy(
                musicJumpIndex = refined,
                musicJumpTab = tab,
                musicJumpNonce = it.musicJumpNonce + 1,
            )
        }
    }

    /**
     * Leaves the player without stopping playback. The return context stays stored for a later
     * stopMusicAndReturn.
     */
    fun leaveNowPlaying() {
        val ret = musicReturnDest ?: Dest.Music
        val tab = musicReturnTab?.takeIf { it != "np" }   // never return to the player tab
        val tid = musicReturnTrackId
        _musicFocusPlay.value = false
        // Runs before the state change, with the screen name of the return destination.
        DiagLog.setScreen(ret.name)
        _state.update {
            it.copy(dest = ret,
                musicTab = when (ret) {
                    // Example: returning to an album with a saved "recent" keeps "recent", while a
                    // null or unrelated tab gives "albums". Artist always uses "artists".
                    Dest.Album -> tab?.takeIf { t -> t in listOf("albums", "recent", "playlists") } ?: "albums"
                    Dest.Artist -> "artists"
                    else -> tab ?: "artists" },
                focusTrackId = if (ret == Dest.Music || ret == Dest.Album || ret == Dest.Artist) tid else null)
        }
    }

    /**
     * Builds the Customize lists. Sections come from state, are fetched from the server when state
     * has none (except in demo mode), and stay empty if that fetch fails.
     */
    fun loadHomeEditor() = viewModelScope.launch {
        val secs = _state.value.let { if (it.sections.isNotEmpty()) it.sections
            else if (!it.demoMode) runCatching { plex.videoSections() }.getOrDefault(emptyList()) else it.sections }
        // An empty saved order falls back to the section order.
        val saved = prefs.homeLibraryOrder().ifEmpty { secs.map { it.key } }
        // Saved order first (unknown keys keep the key as title), then sections not in the saved order.
        val titles = secs.associate { it.key to it.title }
        // Example: saved ["2","9"] with sections 1=Movies and 2=TV gives [(2,TV), (9,"9"),
        // (1,Movies)]. Unknown keys are kept with the key as label, and new sections are appended.
        val ordered = saved.map { k -> Pair(k, titles[k] ?: k) }
        val rest = secs.filter { it.key !in saved }.map { Pair(it.key, it.title) }
        val all = ordered + rest
        // The editor's row order and hidden set start as copies of the Home order and hidden set
        // read here.
        _state.update { s -> s.copy(homeOrder = all, homeHidden = prefs.homeHidden(),
            homeCw = prefs.continueWatchingEnabled(),
            homeRowOrder = all.map { it.first }, homeRowHidden = prefs.homeHidden(),
            menuHiddenLibraries = prefs.menuHiddenLibraries()) }
    }


    /**
     * Returns the launched Job, so callers such as the filter setters can run loadLibraryContents
     * without waiting on it.
     */
    fun loadLibrary(key: String? = null) = viewModelScope.launch { loadLibraryContents(key) }

    /**
     * Loads Live TV with stale-while-revalidate: cached channels render first, then the first
     * DVR's channels, guide, subscriptions and first recordings page come from the server.
     */
    fun loadLive() = viewModelScope.launch {
        // Dest switches to Live before any network work, so the screen shows the loading status
        // right away.
        _state.update {
            it.copy(
                dest = Dest.Live,
                loading = true,
                error = null,
                liveStatus = "Loading Live…",
            )
        }
        // Demo mode stops here with an explanation and no channels.
        if (_state.value.demoMode) {
            _state.update {
                it.copy(
                    loading = false, liveChannels = emptyList(),
                    liveStatus = "Demo mode — Live TV needs a real Plex DVR",
                )
            }
            return@launch
        }
        // Uses the same token fallback as Home and Music, with its own "Not connected" status.
        val pmsToken = prefs.pmsToken() ?: prefs.token()
        val base = prefs.serverBase()
        if (pmsToken.isNullOrBlank() || base.isNullOrBlank()) {
            _state.update {
                it.copy(
                    loading = false,
                    error = "Not connected to a Plex server.", liveStatus = "Not connected",
                )
            }
            return@launch
        }
        // Binding first ensures that app.live talks to the current server.
        app.bindServer(base, pmsToken)
        // Cached data renders at once, then refresh from the DVR (stale-while-revalidate).
        app.live.peekChannels()?.let { cachedCh ->
            _state.update { it.copy(loading = false, liveChannels = cachedCh, liveGuide = app.live.peekGuide() ?: emptyMap(), liveStatus = "Loading guide…") }
        }
        // Any failure from the DVR, channel or guide calls ends in onFailure, which sets both
        // error and liveStatus.
        runCatching {
            val dvrs = app.live.loadDvrs()
            // Without a DVR the channel list is cleared and the explanation shows as status, not
            // as an error.
            if (dvrs.isEmpty()) {
                _state.update {
                    it.copy(
                        loading = false, error = null, liveChannels = emptyList(),
                        liveStatus = "No own-tuner DVR (xTeVe/HDHomeRun). Free channels blocked.",
                    )
                }
                return@runCatching
            }
            // Only the first DVR returned is used, and its id is stored for tuning channels that
            // have no DVR of their own.
            val dvr = dvrs.first()
            val channels = app.live.loadChannels(dvr.id)
            // Channels are published before the guide request, so the list is usable while the
            // guide loads.
            _state.update { it.copy(loading = false, error = null, liveChannels = channels, liveStatus = "Loading guide…", liveDvrId = dvr.id) }
            val guide = app.live.loadGuide(dvr.epgIdentifier, channels)
            // Subscriptions and recordings are optional. A failure gives empty data and does not
            // fail the Live screen.
            val subscriptions = runCatching { app.live.loadSubscriptions() }.getOrDefault(emptyList())
            val recordingsPage = runCatching { app.live.loadRecordings(0, pageSize) }.getOrElse { PageResult(emptyList(), 0, pageSize, 0) }
            // The final write replaces the cache paint with server data and resets the recordings
            // paging state to the first page.
            _state.update {
                it.copy(loading = false, error = null, liveChannels = channels, liveGuide = guide,
                    liveSubs = subscriptions, liveRecordings = recordingsPage.items, liveStatus = "${dvr.title} · ${channels.size} ch", liveDvrId = dvr.id,
                    liveRecTotal = recordingsPage.totalSize, liveRecExhausted = recordingsPage.exhausted, liveRecLoadingMore = false)
            }
        }.onFailure { error ->
            DiagLog.e("live", "loadLive", error)
            // Friendly.message is used twice: once as the error, and once with a "Live failed"
            // fallback as the status line.
            _state.update { it.copy(loading = false, error = Friendly.message(error), liveStatus = Friendly.message(error, "Live failed")) }
        }
    }

    /** Load the next page of the selected season's episodes (infinite scroll). */
    fun loadMoreEpisodes() {
        // Paging is skipped in demo mode, while a page is loading, after the end, or with no
        // season selected.
        val s = _state.value
        if (s.demoMode || s.epLoadingMore || s.epExhausted) return
        val sid = s.epSeasonId ?: return
        // The job check closes the gap before the launched coroutine sets epLoadingMore, so two
        // quick calls cannot both fetch.
        if (epMoreJob?.isActive == true) return
        epMoreJob = viewModelScope.launch {
            _state.update { it.copy(epLoadingMore = true) }
            try {
                // The start offset is the current episode count. Catching Throwable also catches
                // the cancellation from selectSeason, so epLoadingMore is reset in that case too.
                val r = plex.children(sid, _state.value.episodes.size, pageSize)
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
    fun loadMoreLibrary() {
        val s = _state.value
        // Collections mode has no paging here, so scrolling to its end does nothing.
        if (s.demoMode || s.libLoadingMore || s.libExhausted || s.libMode == "collections") return
        val key = s.selectedSectionKey ?: return
        if (libMoreJob?.isActive == true) return
        libMoreJob = viewModelScope.launch {
            _state.update { it.copy(libLoadingMore = true) }
            try {
                // Uses the current sort, unwatched filter and genre, so the next page matches the
                // grid's first page.
                val r = plex.sectionItems(key, _state.value.libraryItems.size, pageSize, _state.value.libSort, _state.value.libUnwatched, _state.value.genreId)
                _state.update { st ->
                    val merged = st.libraryItems.orEmpty() + r.items.filter { n -> st.libraryItems.orEmpty().none { it.id == n.id } }
                    val total = r.totalSize ?: st.libTotal
                    st.copy(
                        libraryItems = merged, libTotal = total,
                        libExhausted = r.exhausted || (r.totalSize != null && merged.size >= r.totalSize),
                        libLoadingMore = false,
                    )
                }
            } catch (e: Throwable) {
                // A failed page only resets the flag. The next scroll to the end tries the same
                // offset again.
                DiagLog.w("lib", "loadMore: ${e.message}")
                _state.update { it.copy(libLoadingMore = false) }
            }
        }
    }

    /** Load the next page of Live-TV recordings (infinite scroll). */
    fun loadMoreLiveRecordings() {
        // Same guards and single-flight pattern as the episode and library paging.
        val s = _state.value
        if (s.demoMode || s.liveRecLoadingMore || s.liveRecExhausted) return
        if (liveRecMoreJob?.isActive == true) return
        liveRecMoreJob = viewModelScope.launch {
            _state.update { it.copy(liveRecLoadingMore = true) }
            try {
                // The offset is the number of recordings loaded so far, and pageSize is the same
                // one used for the first page in loadLive.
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

    /**
     * Appends the next page of the music tab that is showing. A tab without paging is marked
     * exhausted at once.
     */
    fun loadMoreMusic() {
        val s = _state.value
        if (s.demoMode || s.musicLoadingMore || s.musicExhausted) return
        val key = s.musicSectionKey ?: return
        if (musicMoreJob?.isActive == true) return
        musicMoreJob = viewModelScope.launch {
            _state.update { it.copy(musicLoadingMore = true) }
            // The tab is captured when the call starts, so a tab switch during the request still
            // writes to the list that asked for the page.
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
                // Example: 60 albums loaded, 60 new ones fetched and totalSize 150 give 120 items,
                // not exhausted. A later page of 30 reaches 150 and marks the end.
                val known = items.map { it.id }.toSet()
                val merged = items + fetched.filterNot { it.id in known }
                val total = page.totalSize ?: current
                val exhausted = page.exhausted || (page.totalSize != null && merged.size >= page.totalSize)
                return Triple(merged, total, exhausted)
            }
            // Every branch clears musicLoadingMore, either in its own copy or in onFailure.
            runCatching {
                when (tab) {
                    "albums" -> {
                        val page = app.musicRepo.albums(key, _state.value.musicAlbums.size, pageSize)
                        _state.update {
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
                // The lists are kept as they were, and the next scroll retries the same offset.
                _state.update { st -> st.copy(musicLoadingMore = false) }
            }
        }
    }

    fun loadMoreSearch() {
        // A blank query has nothing to page.
        val s = _state.value
        if (s.demoMode || s.searchLoadingMore || s.searchExhausted || s.searchQuery.isBlank()) return
        if (searchMoreJob?.isActive == true) return
        searchMoreJob = viewModelScope.launch {
            _state.update { it.copy(searchLoadingMore = true) }
            val result = runCatching {
                // The offset is the number of results already shown, and the scope is whatever is
                // selected when this page is requested.
                plex.search(
                    _state.value.searchQuery,
                    start = _state.value.searchResults.size,
                    size = pageSize,
                    type = _state.value.searchScope,
                )
            }
            result.onSuccess { page ->
                _state.update { prev ->
                    // De-dupe by id against the results already shown.
                    val seen = prev.searchResults.map { it.id }.toSet()
                    // Only ids not already shown are appended, so overlapping pages cannot
                    // duplicate rows.
                    val merged = prev.searchResults + page.items.filter { it.id !in seen }
                    prev.copy(
                        searchLoadingMore = false,
                        searchResults = merged,
                        searchTotal = page.totalSize ?: prev.searchTotal,
                        searchExhausted = page.exhausted || page.totalSize?.let { merged.size >= it } == true,
                    )
                }
            }.onFailure {
                _state.update { it.copy(searchLoadingMore = false) }
            }
        }
    }

    /**
     * Example: with movie sections "Films" and "Movies HD", "Movies HD" wins because of its
     * prefix. With no movie section, the currently selected section is used.
     */
    fun loadMovies(sectionKey: String? = null) {
        val s = _state.value
        // Prefer a movie section whose title begins with "Movies", then any movie
        // section, then the currently selected section.
        val key = sectionKey
            ?: s.sections.firstOrNull { it.type == "movie" && it.title.startsWith("Movies") }?.key
            ?: s.sections.firstOrNull { it.type == "movie" }?.key
            ?: s.selectedSectionKey
        // With no key at all, the screen only navigates to Library and nothing is loaded.
        if (key != null) loadLibrary(key) else navigate(Dest.Library)
    }

    // Opens the Music area. Serves the cached artist list if it is still fresh and
    // non-empty, otherwise fetches; a load that is still running is reused rather
    // than started a second time. An offline (background) call does not navigate.
    fun loadMusic(offline: Boolean = false, force: Boolean = false): Job? {
        // A background (offline) call does not change the screen. A foreground call always
        // switches to Music, even when the data is reused.
        if (!offline) _state.update { it.copy(dest = Dest.Music) }
        // A load that is still running is returned as is, so two quick calls share one request.
        if (musicLoadJob?.isActive == true) return musicLoadJob
        // Example: a load 5 minutes ago with artists shown returns null and reuses state. After 11
        // minutes, or with force, a new load starts.
        val fresh = System.currentTimeMillis() - musicLoadedAt < musicTtlMs
        if (!force && fresh && _state.value.musicArtists.isNotEmpty()) return null // serve from state
        musicLoadJob = viewModelScope.launch { loadMusicNow() }
        return musicLoadJob
    }

    /**
     * Uses the first show section. Without one, it logs the section types and opens an empty
     * Library.
     */
    fun loadShows(sectionKey: String? = null) {
        val key = sectionKey ?: _state.value.sections.firstOrNull { it.type == "show" }?.key
        if (key != null) loadLibrary(key)
        else {
            DiagLog.w("lib", "loadShows: no show section in ${_state.value.sections.joinToString { it.type }}")
            navigate(Dest.Library)
        }
    }

    // Runs at most one automatic update check at a time; failures are only logged.
    fun maybeAutoCheckUpdate() {
        // The flag is checked and set before the launch, so a second call during a running check
        // returns at once.
        if (updateCheckRunning) return
        updateCheckRunning = true
        viewModelScope.launch {
            try {
                runCatching {
                    val now = System.currentTimeMillis()
                    val beta = UpdateChecker.followsBetaChannel("1.0.2")
                    val st = _state.value
                    // The check is skipped when the last check is too recent for the channel, or
                    // when an offer or download is already on screen.
                    if (!UpdateChecker.shouldAutoCheck(
                            now, prefs.lastUpdateCheckMs(), beta,
                            st.updateAvailable != null, st.updateProgress != null,
                        )
                    ) return@launch
                    val manifest = UpdateChecker(app).findUpdate()
                    // The last-check time is recorded whether or not an update was found, but not
                    // when the check threw.
                    if (manifest == null) {
                        prefs.setLastUpdateCheckMs(now)
                        return@launch
                    }
                    prefs.setLastUpdateCheckMs(now)
                    // A version the user already dismissed is not offered again.
                    if (!UpdateChecker.shouldPrompt(manifest.versionName, prefs.dismissedUpdateVersion())) {
                        return@launch
                    }
                    // The offer is re-checked inside update, so an offer or download that started
                    // during the check is not replaced.
                    _state.update { s ->
                        if (s.updateAvailable == null && s.updateProgress == null) {
                            s.copy(
                                updateAvailable = UpdateOffer(manifest.versionCode, manifest.versionName, manifest.apkUrl),
                                updateProgress = null,
                            )
                        } else s
                    }
                }.exceptionOrNull()?.let { DiagLog.w("update", "auto-check: " + it.message) }
            } finally {
                // Runs even for the return@launch exits inside runCatching, so the flag is always
                // cleared.
                updateCheckRunning = false
            }
        }
    }

    // Swaps the row with the given key with its neighbour in direction [dir] and persists the order.
    fun moveHomeRow(key: String, dir: Int): Job = viewModelScope.launch {
        // Example: order [a,b,c], key "b", dir -1 gives from 1, to 0 and [b,a,c]. Moving the last
        // row down puts to at size, so nothing changes.
        val order = _state.value.homeOrder.map { it.first }.toMutableList()
        val from = order.indexOf(key)
        val to = dir + from
        if (from >= 0 && to >= 0 && to < order.size) {
            val moved = order[to]
            order[to] = order[from]
            order[from] = moved
            // Labels come from the existing pairs, so titles survive the swap. An id without a
            // label shows as itself.
            val labels = _state.value.homeOrder.toMap()
            _state.update { s -> s.copy(homeOrder = order.map { id -> id to (labels[id] ?: id) }) }
            // The new order is persisted with the current hidden set and Continue Watching flag,
            // so all three are stored together.
            prefs.setHomeOrder(order, _state.value.homeHidden, _state.value.homeCw)
        }
    }

    /**
     * An error hides the status line, and a tab that is not loaded yet shows "Loading music…".
     * Example: section "Music" with musicTotal 1234 on the artists tab gives "Music  ·  1,234
     * artists", using the larger of total and loaded count.
     */
    internal fun musicStatusFor(st: UiState, detail: String?): String? {
        if (st.musicError != null) return null
        if (!st.musicLoadedTabs.contains(st.musicTab)) return "Loading music\u2026"
        val count = if (st.musicTab == "artists") {
            val max = maxOf(st.musicTotal ?: 0, st.musicArtists.size)
            if (max > 0) "%,d ".plus(if (max == 1) "artist" else "artists").format(max) else null
        } else null
        val line = listOfNotNull(if (detail == null || detail.isBlank()) null else detail, count)
            .joinToString("  \u00b7  ")
        return if (!line.isBlank()) line else null
    }

    /**
     * push records the current screen on the back stack, except for SignIn and same-screen moves.
     * clearDetail drops the detail item, and Home clears detail, seasons and episodes.
     */
    fun navigate(dest: Dest, push: Boolean = true, clearDetail: Boolean = false) {
        val current = _state.value.dest
        // The top is compared before pushing, so alternating between the same two screens does not
        // fill the stack.
        if (push && current != dest && current != Dest.SignIn) {
            if (navStack.isEmpty() || navStack.last() != current) {
                navStack.addLast(current)
            }
            // The stack holds at most 12 entries. The oldest is dropped first.
            while (navStack.size > 12) {
                navStack.removeFirst()
            }
        }
        DiagLog.setScreen(dest.name)
        // Leaving Library and Music resets the back level, so the next library visit starts with
        // Back at the grid.
        if (dest != Dest.Library && dest != Dest.Music) {
            libraryLevel = DpadPolicy.LibraryLevel.Grid
        }
        _state.update { s ->
            var next = s.copy(dest = dest, error = s.error)
            if (clearDetail || dest == Dest.Home) {
                // In this branch either clearDetail is set or the destination is Home, so detail
                // always ends up null.
                next = next.copy(detail = if (dest != Dest.Home && !clearDetail) next.detail else null)
            }
            if (dest == Dest.Home) {
                // Home also drops seasons and episodes, so reopening a show cannot flash the
                // previous show's list.
                next = next.copy(detail = null, seasons = emptyList(), episodes = emptyList())
            }
            next
        }
    }

    /**
     * Called by Home as focus moves. onBackPressed reads the value to decide whether Back leaves
     * the app.
     */
    fun noteHomeTopFocus(homeTopHasFocus: Boolean) {
        this.homeTopHasFocus = homeTopHasFocus
    }

    fun noteLibraryFocus(id: String, index: Int) {
        // Equal values are skipped, so focus reports do not emit a new state on every frame.
        if (_state.value.libraryFocusId == id && _state.value.libraryScrollIndex == index) return
        _state.update { it.copy(libraryFocusId = id, libraryScrollIndex = index) }
    }

    /**
     * The recorded level decides what Back does on the Library screen.
     */
    fun noteLibraryLevel(level: DpadPolicy.LibraryLevel) {
        libraryLevel = level
    }

    /** Returns true when the back press was consumed, false to let the system handle it. */
    fun onBackPressed(): Boolean {
        // Back handling depends on the screen. Stacked screens pop history, Library steps out
        // through its focus levels, top-level screens go Home, and Home moves to the top before
        // letting the system exit.
        val state = _state.value
        return when (state.dest) {
            // Popping uses push = false, so going back does not re-push the screen being left.
            Dest.Album, Dest.Artist, Dest.Detail, Dest.Search, Dest.Customize, Dest.About, Dest.Report -> {
                // Pop the navigation stack; without history fall back to the screen's parent.
                val target = if (navStack.isNotEmpty()) {
                    navStack.removeLast()
                } else {
                    when (state.dest) {
                        Dest.Album, Dest.Artist -> Dest.Music
                        // Detail falls back to Library only when a library section has been
                        // selected, and otherwise to Home.
                        Dest.Detail -> if (state.selectedSectionKey != null) Dest.Library else Dest.Home
                        else -> Dest.Home
                    }
                }
                navigate(target, false)
                // Returning to a Home that has no rows, for example after a failed load, triggers
                // a reload.
                if (target == Dest.Home && state.homeRows.isEmpty()) {
                    refreshHome()
                }
                true
            }
            // Back on sign-in is not consumed, so the system handles it.
            Dest.SignIn -> false
            // Filters and Nav are requests for the screen to move focus there. Only GoHome
            // actually leaves Library, and it clears the stack.
            Dest.Library -> when (DpadPolicy.libraryBack(libraryLevel)) {
                DpadPolicy.LibraryBack.ToFilters -> {
                    _libraryJump.value = DpadPolicy.LibraryLevel.Filters
                    true
                }
                DpadPolicy.LibraryBack.ToNav -> {
                    _libraryJump.value = DpadPolicy.LibraryLevel.Nav
                    true
                }
                DpadPolicy.LibraryBack.GoHome -> {
                    libraryLevel = DpadPolicy.LibraryLevel.Grid
                    navStack.clear()
                    navigate(Dest.Home, false)
                    true
                }
            }
            // These top-level screens always go straight Home and drop any history.
            Dest.Music, Dest.Settings, Dest.Live -> {
                navStack.clear()
                navigate(Dest.Home, false)
                true
            }
            // Example: focus deep in a row leads to the first Back setting the flag and scrolling
            // up. A Back while the request is still pending, or once the top row has focus, exits.
            Dest.Home -> {
                if (homeTopHasFocus) {
                    false
                } else if (!_homeFocusTop.value) {
                    // First back press on Home moves focus to the top instead of leaving.
                    _homeFocusTop.value = true
                    true
                } else {
                    false
                }
            }
        }
    }

    /**
     * Navigates first, so the editor shows while its lists load.
     */
    fun openCustomize() {
        go(Dest.Customize)
        loadHomeEditor()
    }

    /**
     * Opens Detail for a single id from outside the app. With play set, the UI later starts
     * playback from deepPlayId and calls consumeDeepPlay.
     */
    fun openDeepLink(id: String, play: Boolean): Job = viewModelScope.launch {
        // If the id cannot be fetched, the link is ignored and the screen stays as it was.
        val item = runCatching { plex.metadata(id) }.getOrNull() ?: return@launch
        val dest = _state.value.dest
        // The push rules match openShowDetail: the current screen is recorded unless it is Detail,
        // SignIn or already on top.
        if (dest != Dest.Detail && dest != Dest.SignIn &&
            (navStack.isEmpty() || navStack.last() != dest)
        ) {
            navStack.addLast(dest)
        }
        DiagLog.setScreen("Detail")
        // Seasons and episodes are emptied, so the detail item does not show another show's lists.
        _state.update {
            it.copy(
                dest = Dest.Detail,
                detail = item,
                seasons = emptyList(), episodes = emptyList(), playEpisode = null,
                deepPlayId = if (play) item.id else null,
            )
        }
    }

    /**
     * Runs openItemBody in viewModelScope, and the returned Job lets callers await it.
     */
    fun openItem(item: PlexItem): Job = viewModelScope.launch { openItemBody(item) }

    /**
     * Opens a music item. In demo mode placeholder content is shown; otherwise artists, albums,
     * playlists and other items load their contents and switch screens, and tracks start playing.
     */
    fun openMusicItem(item: PlexItem): Job = viewModelScope.launch {
        // Demo mode builds placeholder artist, album or player screens from the item itself, with
        // no repository calls.
        if (_state.value.demoMode) {
            when (item.type) {
                "artist" -> _state.update {
                    it.copy(
                        dest = Dest.Artist,
                        musicTab = "artists",
                        artistAlbums = listOf(PlexItem("da1", "album", "Demo Album", item.title)),
                        musicTracks = emptyList(),
                        musicArtist = item,
                        musicAlbum = null,
                        musicTopTracks = listOf(
                            item.copy(type = "track", title = "Top Hit", showTitle = item.title),
                        ),
                    )
                }

                "album" -> _state.update {
                    it.copy(
                        dest = Dest.Album,
                        musicTab = "albums",
                        musicTracks = listOf(
                            item.copy(type = "track", title = "Track 1", showTitle = item.showTitle),
                        ),
                        musicArtist = null,
                        musicAlbum = item,
                    )
                }

                else -> _state.update {
                    it.copy(
                        dest = Dest.Music,
                        musicTab = "np",
                        musicTracks = listOf(item.copy(type = "track", showTitle = "Demo Artist")),
                    )
                }
            }
            return@launch
        }

        runCatching {
            when (item.type) {
                "artist" -> {
                    // If enrichment returns nothing, the original item is used without new
                    // artwork.
                    var artist = app.musicRepo.enrichArtistArt(listOf(item)).firstOrNull() ?: item
                    // A merged entry or any casing of "Various Artists" is shown under the title
                    // "Various Artists".
                    if (artist.summary?.startsWith("merged:") == true ||
                        artist.title.equals("Various Artists", ignoreCase = true)
                    ) {
                        artist = artist.copy(title = "Various Artists")
                    }
                    // A merged artist lists its member artist ids after the "merged:" prefix.
                    var artistIds: List<String> = artist.summary?.takeIf { it.startsWith("merged:") }
                        ?.removePrefix("merged:")
                        ?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.distinct()
                        ?: listOf(artist.id)
                    // For Various Artists, a blank title or a merged summary, the ids come from
                    // companionVariousArtistIds, which is given the artists list loaded so far.
                    if (artist.title.equals("Various Artists", ignoreCase = true) ||
                        artist.title.isBlank() ||
                        artist.summary?.startsWith("merged:") == true
                    ) {
                        artistIds = app.musicRepo.companionVariousArtistIds(artist.id, _state.value.musicArtists)
                    }

                    // Albums are fetched per artist id. A failing id adds nothing, and albums
                    // shared between ids are kept once.
                    val albums = artistIds.flatMap { id ->
                        runCatching { app.musicRepo.albumsForArtist(id) }.getOrDefault(emptyList())
                    }.distinctBy { it.id }
                    // All tracks are gathered per id the same way.
                    val allTracks = artistIds.flatMap { id ->
                        runCatching { app.musicRepo.allLeavesTracks(id) }.getOrDefault(emptyList())
                    }.distinctBy { it.id }
                    // If no id returns tracks directly, every album's tracks are fetched instead,
                    // one request per album.
                    val tracks = allTracks.ifEmpty {
                        albums.flatMap { album ->
                            runCatching { app.musicRepo.tracksOf(album.id) }.getOrDefault(emptyList())
                        }
                    }

                    // LastFmTopSongs ranks the collected tracks for this artist title, and
                    // result.source names where the ranking came from.
                    val result = LastFmTopSongs(app.http, prefs).topSongs(artist.title, tracks)
                    val topTracks = result.tracks.take(20)
                    val destNow = _state.value.dest
                    // The current screen is pushed for Back unless it is already Artist or SignIn,
                    // or is already on top.
                    if (destNow != Dest.Artist && destNow != Dest.SignIn &&
                        (navStack.isEmpty() || navStack.last() != destNow)
                    ) {
                        navStack.addLast(destNow)
                    }
                    DiagLog.setScreen("Artist")
                    // The error field carries the "Top songs · source" line here. When no top
                    // songs match, the first ten tracks are used.
                    _state.update {
                        it.copy(
                            dest = Dest.Artist,
                            musicTab = "artists",
                            artistAlbums = albums,
                            musicTracks = tracks,
                            error = "Top songs · ${result.source}",
                            musicArtist = artist,
                            musicAlbum = null,
                            musicTopTracks = topTracks.ifEmpty { tracks.take(10) },
                        )
                    }
                }

                "album" -> {
                    // Album tracks are fetched before navigating, so a failure shows an error and
                    // stays on the current screen.
                    val tracks = app.musicRepo.tracksOf(item.id)
                    val destNow = _state.value.dest
                    if (destNow != Dest.Album && destNow != Dest.SignIn &&
                        (navStack.isEmpty() || navStack.last() != destNow)
                    ) {
                        navStack.addLast(destNow)
                    }
                    DiagLog.setScreen("Album")
                    _state.update {
                        // Opening an album from the Recent tab keeps "recent" selected, so
                        // returning goes back to that tab.
                        it.copy(
                            dest = Dest.Album,
                            musicTab = if (it.dest == Dest.Music && it.musicTab == "recent") "recent" else "albums",
                            musicTracks = tracks,
                            error = null,
                            musicAlbum = item,
                        )
                    }
                }

                "track" -> playMusicQueue(listOf(item), 0)

                "playlist" -> {
                    // A playlist reuses the Album screen with the "playlists" tab.
                    val tracks = app.musicRepo.playlistItems(item.id)
                    val destNow = _state.value.dest
                    if (destNow != Dest.Album && destNow != Dest.SignIn &&
                        (navStack.isEmpty() || navStack.last() != destNow)
                    ) {
                        navStack.addLast(destNow)
                    }
                    DiagLog.setScreen("Playlist")
                    _state.update {
                        // A missing leafCount falls back to the number of tracks loaded.
                        it.copy(
                            dest = Dest.Album,
                            musicTab = "playlists",
                            musicTracks = tracks,
                            error = null,
                            musicAlbum = item.copy(leafCount = item.leafCount ?: tracks.size),
                        )
                    }
                }

                else -> {
                    // Other types load their children as tracks into the Music screen, without
                    // touching the back stack.
                    val tracks = app.musicRepo.tracksOf(item.id)
                    _state.update {
                        it.copy(
                            dest = Dest.Music,
                            musicTracks = tracks,
                        )
                    }
                }
            }
        }.onFailure { ex ->
            _state.update { it.copy(error = Friendly.message(ex)) }
        }
    }

    /**
     * Shows the player tab without starting anything, for example from a mini-player.
     */
    fun openNowPlaying() {
        val cur = _state.value
        // The return context is recorded only when arriving from somewhere else. Reopening while
        // already on Now Playing keeps the original origin.
        if (cur.dest != Dest.Music || cur.musicTab != "np") {
            musicReturnDest = cur.dest
            musicReturnTab = cur.musicTab.takeIf { it != "np" }
        }
        // Asks the Music screen to focus the play control once it shows.
        _musicFocusPlay.value = true
        DiagLog.setScreen("Music")
        _state.update { it.copy(dest = Dest.Music, musicTab = "np") }
    }

    /**
     * Opens Search with the recent queries and runs seed through search. A blank seed only clears
     * the results and marks them exhausted.
     */
    fun openSearch(scope: String, seed: String = ""): Job =
        viewModelScope.launch {
            // A failed prefs read shows no recent searches instead of failing the screen.
            val recents = try { prefs.recentSearches() } catch (_: Throwable) { emptyList() }
            _state.update { it.copy(dest = Dest.Search, searchScope = scope, recentSearches = recents) }
            search(seed)
        }

    fun openVoiceSearch(scope: String) {
        // The flag is set before the screen opens, so Search finds the voice request pending when
        // it first collects.
        _searchLaunchVoice.value = true
        openSearch(scope)
    }

    /** Starts playback of [tracks] from [start] and opens Now Playing. */
    fun playMusicQueue(tracks: List<PlexItem>, start: Int) {
        // An empty queue does nothing. It does not navigate or start the service.
        if (tracks.isEmpty()) return
        val cur = _state.value
        // The origin is recorded only when not already on Now Playing, so starting a new queue
        // from the player keeps the first origin.
        if (cur.dest != Dest.Music || cur.musicTab != "np") {
            musicReturnDest = cur.dest
            musicReturnTab = cur.musicTab
        }
        // Records the start track, which becomes focusTrackId when the user returns from the
        // player.
        musicReturnTrackId = tracks.getOrNull(start)?.id
        val ctx = app
        // The service is started as a foreground service first. The loop below then waits for
        // app.musicService to hold the running instance.
        ctx.startForegroundService(Intent(ctx, MusicPlaybackService::class.java))
        viewModelScope.launch {
            // Wait up to 20 × 100 ms for the service to become available.
            repeat(20) {
                // Polls up to 20 times with 100 ms between tries, about 2 s. If the service never
                // appears, only an error is set and no screen change happens.
                val service = app.musicService.get()
                if (service != null) {
                    service.playQueue(tracks, start)
                    _musicFocusPlay.value = true
                    _state.update {
                        it.copy(dest = Dest.Music, musicTab = "np")
                    }
                    return@launch
                }
                delay(100)
            }
            _state.update { it.copy(error = "Music service failed to start") }
        }
    }

    /** Loads the music library in the background after a short delay, if it isn't loaded yet. */
    fun prefetchMusic(): Job = viewModelScope.launch {
        // Waits 2.5 s after the call, then rechecks the state, since the server or mode may have
        // changed in the meantime.
        delay(2500)
        val s = _state.value
        if (s.demoMode || !s.serverReady) return@launch
        // offline = true loads without switching the screen, so a background prefetch never pulls
        // the user into Music.
        if (s.musicArtists.isEmpty()) loadMusic(offline = true)
    }

    fun refreshHome() {
        viewModelScope.launch { refreshHomeInternal() }
    }

    /* Removes an item from Continue Watching (the server call is skipped in demo mode), drops it
     * from the loaded Home rows, and reports a readable error, or null on success, through onDone. */
    fun removeFromContinueWatching(item: PlexItem, onDone: (String?) -> Unit): Job =
        viewModelScope.launch {
            // The removal happens on the server first, and the Home rows change only after it
            // succeeds.
            if (!_state.value.demoMode) {
                val err = try {
                    // errorFor turns the server reply into a message, or null for success. A
                    // thrown error gets its own friendly fallback.
                    ContinueWatchingRemoval.errorFor(plex.removeFromContinueWatching(item.id))
                } catch (t: Throwable) {
                    DiagLog.e("home", "removeFromContinueWatching", t)
                    Friendly.message(t, "Couldn't remove it from Continue Watching")
                }
                // On failure the rows stay untouched and only the callback hears about it.
                if (err != null) { onDone(err); return@launch }
            }
            _state.update {
                // dropItem takes the item out of the loaded rows, so Home updates without a full
                // reload.
                it.copy(homeRows = ContinueWatchingRemoval.dropItem(it.homeRows, item.id))
            }
            // Also drop it from Watch Next; failures are ignored.
            runCatching { WatchNextPublisher.remove(app, item.id) }
            onDone(null)
        }

    /* Test-only hook: lets tests put the app in a known state directly. */
    internal fun replaceStateForTest(f: (UiState) -> UiState) {
        // Goes through update, so the test state is applied atomically like any other change.
        _state.update(f)
    }

    fun requestHomeTop() {
        // Each call adds one, so Home sees a new value even when the previous scroll request was
        // for the same position.
        _homeScrollTop.value = _homeScrollTop.value + 1
    }

    /** Try the whole Home load again: demo data in Demo Mode, the
     *  connect flow when no server is saved, otherwise recover the
     *  connection and reload Home. */
    fun retryHome() {
        // Retry order: demo data, then a fresh connect when no server is saved, otherwise a
        // connection recovery followed by a full Home reload.
        viewModelScope.launch {
            // Demo Mode only needs its bundled data back.
            if (_state.value.demoMode) {
                loadDemoHome()
                return@launch
            }
            // No saved server: there is nothing to recover, so connect
            // from scratch instead.
            if (prefs.serverBase().isNullOrBlank()) {
                // connectServers needs the saved account token and shows its own error without
                // one.
                connectServers()
                return@launch
            }
            // A failed recovery is ignored; the reload below still runs.
            runCatching { plex.recoverConnection() }
            // Runs even if the recovery threw, so a server that is reachable again on its old
            // address still reloads.
            refreshHomeInternal()
        }
    }

    /** Save the Customize sheet's hidden menu libraries, home row
     *  order and hidden home rows, then apply them to the state. */
    fun saveCustomize(menuHidden: Set<String>, order: List<String>, rowHidden: Set<String>) = viewModelScope.launch {
        // Both settings are persisted before the state changes. The Continue Watching flag is
        // taken from state, so it is saved unchanged.
        prefs.setMenuHiddenLibraries(menuHidden)
        prefs.setHomeOrder(order, rowHidden, _state.value.homeCw)
        // Example: order ["b","a"] with labels a=Movies, b=TV gives [(b,TV), (a,Movies)]. An id
        // without a label shows as itself.
        _state.update { s -> s.copy(
            // Keep each row's known title, falling back to its id.
            homeOrder = order.map { id -> Pair(id, s.homeOrder.toMap()[id] ?: id) },
            homeHidden = rowHidden,
            homeRowHidden = rowHidden,
            menuHiddenLibraries = menuHidden,
            homeRowOrder = order,
        ) }
    }

    /**
     * Runs scheduleProgramBody in viewModelScope and returns its Job.
     */
    fun scheduleProgram(program: LiveProgram) = viewModelScope.launch {
        scheduleProgramBody(program)
    }

    // --- Search ---

    fun search(q: String) = viewModelScope.launch {
        // A new query supersedes any in-flight "Load more".
        searchMoreJob?.cancel()
        // The scope is read once, so a scope change while the request runs does not mix scopes
        // into these results.
        val scope = _state.value.searchScope
        // A failed read keeps the recents already in state.
        val recents = runCatching { prefs.recentSearches() }.getOrDefault(_state.value.recentSearches)
        // Results and paging state are reset before any request, so old hits never show under a
        // new query.
        _state.update {
            it.copy(
                dest = Dest.Search,
                searchQuery = q,
                searchResults = emptyList(),
                searchGroups = emptyList(),
                recentSearches = recents,
                loading = q.isNotBlank(),
                error = null,
                searchTotal = null,
                searchExhausted = false,
                searchLoadingMore = false,
            )
        }
        // A blank query ends with no results and exhausted set, so loadMoreSearch does nothing.
        if (q.isBlank()) {
            _state.update {
                it.copy(
                    searchResults = emptyList(),
                    searchGroups = emptyList(),
                    loading = false,
                    searchExhausted = true,
                )
            }
            return@launch
        }
        // Demo search filters the samples plus one track and one artist, ignoring case. Example:
        // "drift" matches only the movie "Neon Drift" and gives one group labelled "Movie".
        if (_state.value.demoMode) {
            val all = demoItems() + listOf(
                PlexItem("t1", "track", "Demo Track", "Demo Artist"),
                PlexItem("a1", "artist", "Demo Artist"),
            )
            val hits = all.filter { it.title.contains(q, true) || (it.showTitle?.contains(q, true) == true) }
            val grouped = hits.groupBy { it.type }.map { (t, list) ->
                PlexRepository.SearchGroup(t, t.replaceFirstChar { it.uppercase() }, list)
            }
            _state.update {
                it.copy(
                    searchResults = hits,
                    searchGroups = grouped,
                    loading = false,
                    searchTotal = hits.size,
                )
            }
            return@launch
        }
        // Re-points the repository only when a non-blank token and base exist. Otherwise the
        // search uses whatever server it had.
        val tok = prefs.pmsToken() ?: prefs.token()
        val base = prefs.serverBase()
        if (tok != null && !tok.isBlank() && !base.isNullOrBlank()) {
            plex.setServer(base, tok)
            app.bindServer(base, tok)
        }
        runCatching {
            // The query is saved to recents before the search, so it is kept even when the search
            // fails.
            prefs.pushRecentSearch(q)
            // Hub search returns grouped results, and the flat result list is built from them,
            // keeping one entry per type and id pair.
            val groups = plex.hubsSearch(q, pageSize, scope)
            var results = groups.flatMap { it.items }
                .distinctBy { "${it.type}:${it.id}" }
            // Matching channels from the loaded live list are added as a "Live TV" group.
            if (scope == "all" || scope == "live") {
                // Channel hits come only from the channels already loaded in state, so nothing is
                // added if Live was never opened.
                val hits = _state.value.liveChannels.filter {
                    it.title.contains(q, true) || (it.callSign ?: "").contains(q, true)
                }.map { lc ->
                    PlexItem(lc.id, "channel", lc.title, thumb = lc.thumb)
                }
                // Matching channels are added both to the flat results and as a separate "Live TV"
                // group.
                if (hits.isNotEmpty()) {
                    results = (results + hits).distinctBy { "${it.type}:${it.id}" }
                    val groups2 = groups.toMutableList()
                    groups2.add(PlexRepository.SearchGroup("channel", "Live TV", hits))
                    _state.update {
                        it.copy(
                            searchResults = results,
                            searchGroups = groups2,
                            // Re-read recents, falling back to the ones loaded at the start.
                            recentSearches = runCatching { prefs.recentSearches() }.getOrDefault(recents),
                            error = null,
                            loading = false,
                            searchTotal = results.size,
                            searchLoadingMore = false,
                        )
                    }
                    return@runCatching
                }
            }
            // Without channel hits, the server groups are shown as returned.
            _state.update {
                it.copy(
                    searchResults = results,
                    searchGroups = groups,
                    // Re-read recents, falling back to the ones loaded at the start.
                    recentSearches = runCatching { prefs.recentSearches() }.getOrDefault(recents),
                    error = null,
                    loading = false,
                    searchTotal = results.size,
                    searchLoadingMore = false,
                )
            }
        }.onFailure { e ->
            DiagLog.e("lib", "search", e)
            // Results stay cleared from the first update and the error is set, so a failed
            // search is distinguishable from an empty one.
            _state.update {
                // Only error and loading change here.
                it.copy(
                    error = Friendly.message(e),
                    loading = false,
                )
            }
        }
    }

    /**
     * Swaps the episode list to the first page of the chosen season. Demo mode has one fixed
     * season and does nothing.
     */
    fun selectSeason(season: PlexItem): Job = viewModelScope.launch {
        if (_state.value.demoMode) return@launch
        // The running page load for the previous season is cancelled, so it cannot append to the
        // new list.
        epMoreJob?.cancel()
        // Failures while loading the first page of the season are ignored.
        runCatching {
            // The season id is written in the same copy as its episodes, so later paging uses the
            // matching id.
            val page = plex.children(season.id, 0, pageSize)
            _state.update {
                it.copy(
                    episodes = page.items,
                    epTotal = page.totalSize,
                    epExhausted = page.exhausted,
                    epLoadingMore = false,
                    epSeasonId = season.id,
                )
            }
        }
    }

    /**
     * Every library filter setter writes state first and then reloads the selected section, so the
     * load reads the new value.
     */
    fun setGenre(genre: String?) {
        _state.update { it.copy(genreId = genre) }
        loadLibrary(_state.value.selectedSectionKey)
    }

    /**
     * The state updates first. Persisting then saves the order, the hidden set and the new flag
     * together.
     */
    fun setHomeCw(on: Boolean): Job = viewModelScope.launch {
        _state.update { it.copy(homeCw = on) }
        prefs.setHomeOrder(
            _state.value.homeOrder.map { it.first },
            _state.value.homeHidden,
            on,
        )
    }

    /**
     * Setting sort and genre together also resets the unwatched filter and switches back to the
     * items grid.
     */
    fun setLibFilter(sort: String, genre: String?) {
        _state.update {
            it.copy(libSort = sort, libUnwatched = false, libMode = "items", genreId = genre)
        }
        loadLibrary(_state.value.selectedSectionKey)
    }

    /**
     * Switching mode reloads, and loadMoreLibrary stops paging when the mode is "collections".
     */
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
        // Selecting a tab also navigates to Live, so a call from another screen ends up there.
        _state.update { it.copy(dest = Dest.Live, liveTab = tab) }
    }

    /**
     * The status line is recomputed for the new tab, for example "Loading music…" for a tab not
     * loaded yet.
     */
    fun setMusicTab(tab: String) {
        _state.update {
            it.copy(
                dest = Dest.Music,
                musicTab = tab,
            )
        }
        refreshMusicStatus()
    }

    /**
     * A non-blank query is searched again in the new scope, while a blank one only stores the
     * scope.
     */
    fun setSearchScope(scope: String) {
        _state.update { it.copy(searchScope = scope) }
        val query = _state.value.searchQuery
        if (query.isNotBlank()) {
            search(query)
        }
    }

    fun signOut(): Job = viewModelScope.launch {
        prefs.clearSession()
        // The whole state is replaced, so every loaded list, the demo flag and the pending offers
        // reset along with the session.
        _state.value = UiState(ready = true, loading = false, dest = Dest.SignIn)
    }

    fun startPin() {
        // Any earlier PIN flow, including its poll loop, is cancelled before a new code is
        // requested.
        pinJob?.cancel()
        pinJob = viewModelScope.launch {
            // The old code and error are cleared and the busy flag is set, so the screen shows
            // progress instead of a stale code.
            _state.update { it.copy(pinCode = null, pinError = null, pinBusy = true) }
            runCatching {
                // A failure to create the code leaves pinError set and no poll running. The user
                // has to call startPin again.
                plex.createPin()
            }.onSuccess { session ->
                // The PIN id is left out of the log; code + expiry only.
                DiagLog.i("auth", "PIN code=${session.code} expiresIn=${session.expiresInSec}s (id withheld)")
                _state.update { it.copy(pinCode = session.code, pinError = null, pinBusy = false) }
                // Polling runs inside the same job, so cancelling pinJob also stops the poll.
                pollPin(session.id, session.expiresInSec)
            }.onFailure {
                DiagLog.e("auth", "PIN create failed", it)
                _state.update { s -> s.copy(pinError = Friendly.message(it, "PIN failed"), pinBusy = false) }
            }
        }
    }

    /**
     * Runs runUpdateDownload in viewModelScope and returns its Job.
     */
    fun startUpdateDownload(): Job = viewModelScope.launch { runUpdateDownload(this@AppViewModel) }

    /** Shows the update prompt for [offer] (the manual check found a newer build). */
    fun offerUpdate(offer: UpdateOffer) {
        // Any earlier progress is cleared, so the prompt starts in its "not downloading" state.
        _state.update { it.copy(updateAvailable = offer, updateProgress = null) }
    }

    /**
     * Stop the current track. If the Now Playing tab is showing, switch back
     * to the music tab the user came from (Artists by default).
     */
    fun stopMusic() {
        // A missing or failing service is ignored, and the tab switch below still happens.
        viewModelScope.launch {
            runCatching { app.musicService.get()?.stopPlayback() }
            _musicFocusPlay.value = false
            if (_state.value.dest == Dest.Music && _state.value.musicTab == "np") {
                // Returns to the stored tab, or "artists" when none is stored. The return context
                // is kept here, unlike in stopMusicAndReturn.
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
        // Stops playback and returns to where the queue was started from.
        viewModelScope.launch {
            runCatching { app.musicService.get()?.stopPlayback() }
            val dest = musicReturnDest ?: Dest.Music
            val tab = musicReturnTab
            val trackId = musicReturnTrackId
            // The return context is cleared, so a later stop without a new origin falls back to
            // Music.
            musicReturnDest = null
            musicReturnTab = null
            musicReturnTrackId = null
            _musicFocusPlay.value = false
            DiagLog.setScreen(dest.name)
            _state.update { s ->
                val newTab = when (dest) {
                    // Example: origin Music with stored "np" or no tab gives "artists". From
                    // Search, the music tab is left as it is.
                    Dest.Music -> tab?.takeIf { it != "np" } ?: "artists"
                    Dest.Search -> s.musicTab
                    Dest.Artist -> "artists"
                    Dest.Album -> tab?.takeIf { it in setOf("albums", "recent", "playlists") } ?: "albums"
                    else -> tab ?: s.musicTab
                }
                s.copy(dest = dest, musicTab = newTab, focusTrackId = trackId)
            }
        }
    }

    /** Pick a random title from the selected library section and open it. */
    fun surpriseMe() = viewModelScope.launch {
        // Without a selected section nothing happens. Demo mode picks from the loaded library
        // items.
        val key = _state.value.selectedSectionKey ?: return@launch
        if (_state.value.demoMode) {
            _state.value.libraryItems.randomOrNull()?.let { openItem(it) }
            return@launch
        }
        runCatching {
            val section = _state.value.sections.firstOrNull { it.key == key }
            // The section type is passed along when known. A null pick opens nothing, and an error
            // shows as a message.
            plex.surpriseMe(key, section?.type)?.let { openItem(it) }
        }.onFailure { err ->
            _state.update { it.copy(error = Friendly.message(err)) }
        }
    }

    /** Toggle a row key in the Home hidden set and persist the Home layout. */
    fun toggleHomeHidden(key: String) = viewModelScope.launch {
        // add returns false when the key is already there. In that case it is removed, so one call
        // flips it. Example: hidden {a}, key a gives {}, and key b gives {a,b}.
        val next = _state.value.homeHidden.toMutableSet()
        if (!next.add(key)) next.remove(key)
        _state.update { it.copy(homeHidden = next) }
        prefs.setHomeOrder(
            _state.value.homeOrder.map { it.first },
            next,
            _state.value.homeCw,
        )
    }

    /**
     * Flips the watched state on the server, refetches the item and replaces it in every loaded
     * list. In demo mode only local copies change.
     */
    fun toggleWatched(item: PlexItem): Job {
        return viewModelScope.launch {
            if (_state.value.demoMode) {
                // Demo mode only flips the watched state locally.
                val newViewCount = if (item.viewCount > 0) 0 else 1
                _state.update { state -> state.copy(
                    detail = state.detail?.let { if (it.id == item.id) it.copy(
                        viewOffset = if (newViewCount > 0) 0.0 else it.viewOffset,
                        viewCount = newViewCount
                    ) else it },
                    episodes = state.episodes.map { if (it.id == item.id) it.copy(
                        viewCount = newViewCount
                    ) else it },
                    libraryItems = state.libraryItems.map { if (it.id == item.id) it.copy(
                        viewCount = newViewCount
                    ) else it },
                    homeRows = state.homeRows.map { row -> row.copy(
                        items = row.items.map { if (it.id == item.id) it.copy(
                            viewCount = newViewCount
                        ) else it }
                    ) },
                ) }
                return@launch
            }
            try {
                // The current state is read from the passed item, so which call is made depends on
                // what the caller last saw.
                val wasWatched = WatchedToggle.isWatched(item)
                val ok = if (wasWatched) plex.markUnwatched(item.id) else plex.markWatched(item.id)
                // A false result from the mark call is thrown, so it shows through the same error
                // path as a network failure.
                if (!ok) throw IllegalStateException(
                    if (wasWatched) "Couldn't mark it unwatched. Try again." else "Couldn't mark it watched. Try again."
                )
                // A successful mark call is not reported as a failure when no metadata comes back.
                val updated = plex.metadata(item.id) ?: WatchedToggle.flipped(item)
                // The updated item replaces the old one in detail, episodes, library items, Home
                // rows and the play target, so every screen agrees.
                _state.update { state -> state.copy(
                    detail = state.detail?.let { if (it.id == item.id || it.id == updated.id) updated else it },
                    episodes = state.episodes.map { if (it.id == item.id) updated else it },
                    libraryItems = state.libraryItems.map { if (it.id == item.id) updated else it },
                    homeRows = WatchedToggle.applyToHome(state.homeRows, updated),
                    playEpisode = state.playEpisode?.let { if (it.id == item.id) updated else it },
                    error = null,
                ) }
                // Only items that end up watched are removed from Watch Next. Failures there are
                // ignored.
                if (WatchedToggle.isWatched(updated)) {
                    try { WatchNextPublisher.remove(app, item.id) } catch (_: Throwable) { }
                }
            } catch (e: Throwable) {
                val message = Friendly.message(e)
                DiagLog.e("detail", "toggleWatched", e)
                _state.update { it.copy(error = message) }
                // A Toast is shown as well as the error field, and a failure to show it is
                // ignored.
                try { Toast.makeText(app, message, Toast.LENGTH_SHORT).show() } catch (_: Throwable) { }
            }
        }
    }

    fun toggleLyricsStyle(): Job {
        return viewModelScope.launch {
            // The state flips before persisting. If saving fails, the change lasts only until the
            // setting is read again at the next startup.
            val fullScreen = !_state.value.lyricsFullScreen
            _state.update { it.copy(lyricsFullScreen = fullScreen) }
            try { prefs.setLyricsFullScreen(fullScreen) } catch (_: Throwable) { }
        }
    }

    /**
     * Tunes the selected channel and hands off to [onReady] with the playback
     * URL and title. In demo mode a placeholder URL is handed off instead.
     */
    fun tuneChannel(ch: LiveChannel, onReady: (url: String, title: String) -> Unit): Job =
        viewModelScope.launch {
            // Share the channel list and the tuned channel's position with the app.
            val channels = _state.value.liveChannels
            // The channel list and position are shared with the app, which keeps them for
            // switching channels during playback.
            if (channels.isNotEmpty()) {
                app.liveChannelList = channels
                // If the channel is not in the loaded list, indexOfFirst gives -1 and the position
                // becomes 0.
                app.liveChannelIndex = channels.indexOfFirst { it.id == ch.id }.coerceAtLeast(0)
            }
            // Demo mode hands a placeholder URL to onReady without tuning anything.
            if (_state.value.demoMode) {
                onReady("https://example.invalid/live.m3u8", ch.title)
                return@launch
            }
            _state.update { it.copy(liveStatus = "Tuning ${ch.title}…") }
            // onReady is called only after tuning succeeds. On failure only the status text
            // changes.
            runCatching {
                // Prefer the channel's own provider over the active one.
                val result = app.live.tune(ch.dvrId.ifBlank { _state.value.liveDvrId ?: "" }, ch)
                _state.update { it.copy(liveStatus = "Playing ${result.title}") }
                onReady(result.playUrl, result.title)
            }.onFailure { throwable ->
                val friendly = Friendly.message(throwable, "Couldn't tune this channel")
                // Messages that look like HTML or run past 140 characters are replaced with a
                // short generic text.
                val message =
                    if (friendly.contains("<html", ignoreCase = true) || friendly.length > 140) {
                        "Couldn't tune this channel. Try another."
                    } else {
                        friendly
                    }
                _state.update { it.copy(liveStatus = message) }
            }
        }
}
