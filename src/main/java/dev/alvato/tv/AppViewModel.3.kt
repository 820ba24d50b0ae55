package dev.alvato.tv

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import dev.alvato.tv.data.Friendly
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.diag.DiagLog
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class AppViewModel(val app: AlvaToApp) : ViewModel() {
    private var musicSectionTitle: String? = null

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    // Paints cached music data first, then loads the first music section from the server.
    private suspend fun loadMusicNow() {
        _state.update { it.copy(musicLoading = true, musicError = null) }
        refreshMusicStatus()

        // Demo mode: fixed sample artists, no server involved.
        if (_state.value.demoMode) {
            // The same seed fills both the artists and albums lists.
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

        // The server token is preferred, with the account token as fallback.
        val token = getPrefs().pmsToken() ?: getPrefs().token()
        val base = getPrefs().serverBase()
        if (token.isNullOrBlank() || base.isNullOrBlank()) {
            _state.update {
                it.copy(musicStatus = null, musicLoading = false, musicError = "Not connected to a Plex server yet.")
            }
            return
        }
        app.bindServer(base, token)
        val repo = app.musicRepo
        // Start time for the cache-paint duration logged below.
        val tPaint = SystemClock.elapsedRealtime()

        // Paint from the disk cache; a failure here is only logged.
        runCatching {
            // This return leaves only the runCatching block. With no cached section the paint is
            // skipped and the server load below still runs.
            val (sectionKey, sectionTitle) = repo.cachedSections()?.firstOrNull() ?: return@runCatching
            musicSectionTitle = sectionTitle
            val artists = repo.cachedArtists(sectionKey)
            val albums = repo.cachedAlbums(sectionKey)
            val recent = repo.cachedAlbums(sectionKey, "addedAt:desc")
            val playlists = repo.cachedPlaylists()
            _state.update { s ->
                var tabs = s.musicLoadedTabs
                // A tab is marked loaded only when its cached list has items. A null or empty
                // cache leaves the set as it was.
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

        try {
            val sections = repo.musicSections()
            if (sections.isEmpty()) {
                // An empty section list clears every music list, including any painted from the
                // cache.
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
            // Only the first section is used, matching the cache paint above.
            val (sectionKey, sectionTitle) = sections.first()
            musicSectionTitle = sectionTitle
            coroutineScope {
                val artists = repo.artists(sectionKey)
                _state.update { it.copy(musicArtists = artists, musicLoading = false) }
            }
        } catch (e: CancellationException) {
            // Coroutine cancellation arrives as a CancellationException, which the catch-all below
            // would otherwise swallow, so it is rethrown first.
            throw e
        } catch (e: Exception) {
            DiagLog.e("music", "loadMusic", e)
            val message = Friendly.message(e)
            _state.update {
                // Only show the error when there is nothing on screen.
                val nothingShown = it.musicArtists.isEmpty() && it.musicAlbums.isEmpty()
                it.copy(
                    musicStatus = if (nothingShown) null else it.musicStatus,
                    musicLoading = false,
                    musicError = if (nothingShown) message else null,
                )
            }
        }
    }
}
