package dev.alvato.tv

import androidx.lifecycle.ViewModel
import dev.alvato.tv.data.Friendly
import dev.alvato.tv.diag.DiagLog
import dev.alvato.tv.ui.ShowRules
import dev.alvato.tv.watchnext.WatchNextPublisher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

// ViewModel holding the app's UI state.
class AppViewModel(private val app: AlvaToApp) : ViewModel() {

    private val _state = MutableStateFlow(UiState())

    val state: StateFlow<UiState> = _state.asStateFlow()

    suspend fun refreshHomeInternal() {
        // Backfill the signed-in account identity before loading Home.
        refreshUserProfile()
        // Demo mode returns here, before any token or server check, so it loads without a
        // connection; refreshUserProfile has still run first.
        if (_state.value.demoMode) {
            loadDemoHome()
            return
        }
        // Prefer the PMS token; fall back to the stored token.
        val token = prefs.pmsToken() ?: prefs.token()
        val base = prefs.serverBase()
        // A missing token or server base ends the load before setServer or bindServer is called,
        // leaving loading false and showing the message.
        if (token.isNullOrBlank() || base.isNullOrBlank()) {
            _state.update { it.copy(loading = false, errorMessage = "Not connected to a Plex server yet.") }
            return
        }
        // Both the client and the app are bound to this server before any library call below.
        plex.setServer(base, token)
        app.bindServer(base, token)

        _state.update {
            it.copy(loadingMessage = "Loading library…", loading = true, errorMessage = null, homeStale = false)
        }
        try {
            // Movie/show libraries of the server.
            val sections = plex.videoSections()
            DiagLog.i("lib", "videoSections=${sections.size}")
            if (sections.isEmpty()) DiagLog.w("lib", "No movie/show sections returned")

            // Initialise / repair the persisted Home prefs for the current libraries.
            prefs.ensureHomePrefs(sections.map { it.key to it.title })
            // An empty saved order falls back to the server's own section order.
            val order = prefs.homeLibraryOrder().ifEmpty { sections.map { it.key } }
            // Keys hidden from Home.
            val hidden = prefs.homeHidden()
            val hiddenMenu = prefs.menuHiddenLibraries()
            // A failure here yields an empty list rather than aborting Home, and this same list
            // also feeds the hero fallback and Watch Next.
            val continueWatching = runCatching { plex.continueWatching() }
                .onFailure { DiagLog.e("lib", "continueWatching", it) }
                .getOrDefault(emptyList())

            val rows = buildList<HomeRow> {
                val progressEnabled = prefs.continueWatchingEnabled()
                // When at least one item is a movie or TV item, items of any other type are
                // dropped. When none are, for example three items all typed "clip", they all go
                // into a single Continue Watching row.
                if (progressEnabled && continueWatching.isNotEmpty()) {
                    val movies = continueWatching.filter { it.type == "movie" }
                    val tv = continueWatching.filter { it.type == "episode" || it.type == "show" }
                    if (movies.isNotEmpty()) add(HomeRow(title = "Continue Watching", items = movies, posters = false, progress = true))
                    if (tv.isNotEmpty()) add(HomeRow(title = "On Deck", items = tv, posters = false, progress = true))
                    if (movies.isEmpty() && tv.isEmpty())
                        add(HomeRow(title = "Continue Watching", items = continueWatching, posters = false, progress = true))
                }

                // Recently Added per visible library, in the saved Home order.
                for (key in order) {
                    if (key in hidden) continue
                    // Saved keys that no longer match a returned section are skipped.
                    val sec = sections.firstOrNull { it.key == key } ?: continue
                    var recent = runCatching { plex.recentlyAdded(sec.key, 16) }
                        .onFailure { DiagLog.e("lib", "recentlyAdded ${sec.title}", it) }
                        .getOrDefault(emptyList())
                    if (sec.type == "show") {
                        // Keep only shows that still have unwatched episodes.
                        val showIds = ShowRules.recentShowIds(recent)
                        // The counts are fetched in parallel. This is outside runCatching, so an
                        // exception from any unwatchedCount cancels the rest and reaches the outer
                        // catch, failing the whole Home load.
                        val counts = coroutineScope {
                            showIds.map { id -> async { id to plex.unwatchedCount(id) } }.awaitAll().toMap()
                        }
                        recent = ShowRules.withShowUnwatched(recent, counts)
                    }
                    val rowTitle = when (sec.type) {
                        "show" -> {
                            // "TV" is matched case-sensitively. A library titled "Kids TV" gives
                            // "Recently Added TV", while "Shows" gives "Recently Added TV ·
                            // Shows".
                            if (!sec.title.contains("TV") && !sec.title.contains("TV Show", ignoreCase = true)) {
                                "Recently Added TV · ${sec.title}"
                            } else {
                                "Recently Added TV"
                            }
                        }
                        "movie" -> {
                            // Case-sensitive, and "Movie" also covers "Movies". "Films" gives
                            // "Recently Added Movies · Films".
                            if (!sec.title.contains("Movies") && !sec.title.contains("Movie")) {
                                "Recently Added Movies · ${sec.title}"
                            } else {
                                "Recently Added Movies"
                            }
                        }
                        else -> "Recently Added · ${sec.title}"
                    }
                    if (recent.isNotEmpty()) {
                        add(HomeRow(title = rowTitle, items = recent, posters = true))
                    }
                }

                // Recently Added Music: newest albums of the first music section.
                val albums = runCatching {
                    // Only the first music section is used.
                    val musicKey = app.musicRepo.musicSections().firstOrNull()?.first
                    if (musicKey == null) {
                        emptyList()
                    } else {
                        app.musicRepo.recentAlbums(musicKey, 0, 16).items
                    }
                }
                    .onFailure { DiagLog.e("lib", "recentlyAddedMusic", it) }
                    .getOrDefault(emptyList())
                if (albums.isNotEmpty()) {
                    add(HomeRow(title = "Recently Added Music", items = albums, posters = false, landscape = true))
                }
            }

            // Hero: up to 5 distinct poster-row items with artwork, else Continue Watching items.
            val heroItems = rows.filter { it.posters }
                .flatMap { it.items }
                .filter { !it.thumb.isNullOrBlank() || !it.art.isNullOrBlank() }
                .distinctBy { it.id }
                .take(5)
                .ifEmpty {
                    // Prefers up to 5 items with artwork and falls back to the first 5 raw items
                    // only when none have any.
                    if (continueWatching.isNotEmpty()) {
                        val withArt = continueWatching.filter { !it.thumb.isNullOrBlank() || !it.art.isNullOrBlank() }
                        (if (withArt.isEmpty()) continueWatching else withArt).take(5)
                    } else {
                        emptyList()
                    }
                }
            val heroItem = heroItems.firstOrNull() ?: continueWatching.firstOrNull()
            // The music row alone keeps rows non-empty, so this message shows only when nothing at
            // all was built.
            val message = if (rows.isEmpty() && sections.isEmpty()) {
                "Connected to ${prefs.serverName() ?: "Plex"} but no movie/TV libraries were returned."
            } else {
                null
            }
            _state.update {
                it.copy(
                    rows = rows,
                    hero = heroItem,
                    heroItems = heroItems,
                    libraries = sections,
                    selectedSectionKey = it.selectedSectionKey ?: sections.firstOrNull()?.key,
                    hiddenLibraries = hidden,
                    loadingMessage = null,
                    loading = false,
                    errorMessage = message,
                    homeLoaded = true,
                    homeStale = false,
                    menuHiddenLibraries = hiddenMenu,
                    homeLibraryOrder = order,
                    homeHidden = hidden,
                    editingHome = false
                )
            }
            // Best-effort; never fails the load.
            runCatching { WatchNextPublisher.publish(app, continueWatching) }
            // Prefetch the music snapshot so audio is ready when Music is opened.
            prefetchMusic()
        } catch (e: Exception) {
            DiagLog.e("lib", "refreshHome failed", e)
            // Rows and hero from the previous state are kept, and homeLoaded is left as it was.
            _state.update {
                it.copy(loadingMessage = null, loading = false,
                    errorMessage = Friendly.message(e, "Couldn't load your library"), homeStale = false)
            }
        }
    }

}
