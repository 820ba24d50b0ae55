package dev.alvato.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.alvato.tv.data.Friendly
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.diag.DiagLog
import dev.alvato.tv.music.LastFmTopSongs
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(private val app: AlvaToApp) : ViewModel() {

    private val _state = MutableStateFlow(UiState())

    val state: StateFlow<UiState> = _state.asStateFlow()

    /**
     * Screens to return to on Back, newest last.
     */
    private val navStack = ArrayDeque<Dest>()

    /**
     * Opens a music item. In demo mode placeholder content is shown; otherwise artists, albums,
     * playlists and other items load their contents and switch screens, and tracks start playing.
     */
    fun openMusicItem(item: PlexItem): Job = viewModelScope.launch {
        // Demo mode makes no repository calls and never touches the back stack.
        if (_state.value.demoMode) {
            when (item.type) {
                "artist" -> _state.update {
                    it.copy(
                        dest = Dest.Artist,
                        musicTab = "artists",
                        artistAlbums = listOf(PlexItem("da1", "album", "Demo Album", item.title)),
                        musicChildren = emptyList(),
                        musicArtist = item,
                        musicAlbum = null,
                        artistTopTracks = listOf(
                            item.copy(type = "track", title = "Top Hit", showTitle = item.title),
                        ),
                    )
                }

                "album" -> _state.update {
                    it.copy(
                        dest = Dest.Album,
                        musicTab = "albums",
                        musicChildren = listOf(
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
                        musicChildren = listOf(item.copy(type = "track", showTitle = "Demo Artist")),
                    )
                }
            }
            return@launch
        }

        // Any failure not caught per artist id (album tracks, playlist items, the top-song lookup)
        // only sets a friendly error; the back stack is pushed after the fetches, so it stays
        // unchanged on failure.
        runCatching {
            when (item.type) {
                "artist" -> {
                    var artist = app.musicRepo.enrichArtistArt(listOf(item)).firstOrNull() ?: item
                    // Merged entries are always shown under the title "Various Artists".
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
                    if (artist.title.equals("Various Artists", ignoreCase = true) ||
                        artist.title.isBlank() ||
                        artist.summary?.startsWith("merged:") == true
                    ) {
                        // For Various Artists, blank titles or merged entries, the ids come from
                        // companionVariousArtistIds and replace the parsed list.
                        artistIds = app.musicRepo.companionVariousArtistIds(artist.id, _state.value.musicArtists)
                    }

                    // Each id is fetched on its own so one failing id doesn't drop the rest;
                    // distinctBy removes albums shared by several merged ids.
                    val albums = artistIds.flatMap { id ->
                        runCatching { app.musicRepo.albumsForArtist(id) }.getOrDefault(emptyList())
                    }.distinctBy { it.id }
                    val allTracks = artistIds.flatMap { id ->
                        runCatching { app.musicRepo.allLeavesTracks(id) }.getOrDefault(emptyList())
                    }.distinctBy { it.id }
                    // This is the fallback when the leaves query finds nothing, and it isn't
                    // deduplicated. With two albums of 8 tracks each, tracks holds 16 entries.
                    val tracks = allTracks.ifEmpty {
                        albums.flatMap { album ->
                            runCatching { app.musicRepo.tracksOf(album.id) }.getOrDefault(emptyList())
                        }
                    }

                    val result = LastFmTopSongs(app.http, prefs).topSongs(artist.title, tracks)
                    // At most 20 top tracks are kept. If Last.fm returns none, the Artist screen
                    // shows the first 10 of tracks instead.
                    val topTracks = result.tracks.take(20)
                    val destNow = _state.value.dest
                    // The current screen is pushed so Back can return to it. Reopening from
                    // Artist, leaving SignIn, or repeating the top entry pushes nothing.
                    if (destNow != Dest.Artist && destNow != Dest.SignIn &&
                        (navStack.isEmpty() || navStack.last() != destNow)
                    ) {
                        navStack.addLast(destNow)
                    }
                    DiagLog.setScreen("Artist")
                    // error carries "Top songs · <source>" as a status line here, not as a
                    // failure.
                    _state.update {
                        it.copy(
                            dest = Dest.Artist,
                            musicTab = "artists",
                            artistAlbums = albums,
                            musicChildren = tracks,
                            error = "Top songs · ${result.source}",
                            musicArtist = artist,
                            musicAlbum = null,
                            artistTopTracks = topTracks.ifEmpty { tracks.take(10) },
                        )
                    }
                }

                "album" -> {
                    val tracks = app.musicRepo.tracksOf(item.id)
                    val destNow = _state.value.dest
                    if (destNow != Dest.Album && destNow != Dest.SignIn &&
                        (navStack.isEmpty() || navStack.last() != destNow)
                    ) {
                        navStack.addLast(destNow)
                    }
                    DiagLog.setScreen("Album")
                    // Opening an album from the Music screen's "recent" tab keeps that tab
                    // selected; otherwise "albums" is selected.
                    _state.update {
                        it.copy(
                            dest = Dest.Album,
                            musicTab = if (it.dest == Dest.Music && it.musicTab == "recent") "recent" else "albums",
                            musicChildren = tracks,
                            error = null,
                            musicAlbum = item,
                        )
                    }
                }

                "track" -> playMusicQueue(listOf(item), 0)

                "playlist" -> {
                    val tracks = app.musicRepo.playlistItems(item.id)
                    val destNow = _state.value.dest
                    // Playlists reuse the Album screen, so the guard compares against Dest.Album.
                    if (destNow != Dest.Album && destNow != Dest.SignIn &&
                        (navStack.isEmpty() || navStack.last() != destNow)
                    ) {
                        navStack.addLast(destNow)
                    }
                    DiagLog.setScreen("Playlist")
                    // When the item has no leafCount, the loaded track count is used in its place.
                    _state.update {
                        it.copy(
                            dest = Dest.Album,
                            musicTab = "playlists",
                            musicChildren = tracks,
                            error = null,
                            musicAlbum = item.copy(leafCount = item.leafCount ?: tracks.size),
                        )
                    }
                }

                else -> {
                    // Other types keep musicTab and add no back-stack entry.
                    val tracks = app.musicRepo.tracksOf(item.id)
                    _state.update {
                        it.copy(
                            dest = Dest.Music,
                            musicChildren = tracks,
                        )
                    }
                }
            }
        }.onFailure { ex ->
            _state.update { it.copy(error = Friendly.message(ex)) }
        }
    }

}
