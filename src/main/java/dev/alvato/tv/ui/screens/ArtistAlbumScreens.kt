/*
 * Builds the artist and album detail screens of the TV music UI. Two entry points take a view
 * model, bind its actions to callbacks and hand them to stateless overloads. Those overloads pick
 * the artwork, subtitle and track list, then hand off to ArtistAlbumDetail, which draws the
 * backdrop, top bar, header, optional album row, buttons and a paged track list. WholeTrackList
 * measures a sample row to learn how many whole rows fit and composes only that window. Up and
 * down keys move the window by changing remembered state, and a LaunchedEffect requests focus on
 * the new row one frame later.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.Dest
import dev.alvato.tv.AlvaToApp
import dev.alvato.tv.UiState
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.music.MusicPlaybackService
import dev.alvato.tv.ui.FgAsyncImage
import dev.alvato.tv.ui.TvSafe
import dev.alvato.tv.ui.components.AuroraOverlay
import dev.alvato.tv.ui.components.FgFocusMemory
import dev.alvato.tv.ui.components.FgTrackRow
import dev.alvato.tv.ui.components.LocalFgFocusMemory
import dev.alvato.tv.ui.components.fgRestoreGroup
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Binds every screen callback to a view-model call, so the stateless ArtistScreen below never
 * touches the view model; search is opened with the "music" argument.
 */
@Composable
fun ArtistScreen(st: UiState, vm: AppViewModel) {
    ArtistScreen(
        st = st,
        onBack = { vm.onBackPressed() },
        onOpenAlbum = vm::openMusicItem,
        onPlayTracks = { tracks, index -> vm.playMusicQueue(tracks, index) },
        focusTrackId = st.focusTrackId,
        onFocusTrackConsumed = vm::consumeFocusTrackId,
        onHome = { vm.goHome() },
        onSearch = { vm.openSearch("music") },
        onLive = { vm.loadLive() },
        onMusic = { vm.loadMusic() },
        onMovies = { vm.loadMovies() },
        onShows = { vm.loadShows() },
        onSettings = { vm.go(Dest.Settings) },
        onAbout = { vm.go(Dest.About) },
        onReport = { vm.go(Dest.Report) },
        onLibrary = { key -> vm.loadLibrary(key) },
    )
}

@Composable
fun AlbumScreen(st: UiState, vm: AppViewModel) {
    // The cast assumes the application object is an AlvaToApp.
    val app = LocalContext.current.applicationContext as AlvaToApp
    // Remembered so the same stand-by flow is used on every recomposition while musicService.get()
    // returns null; it starts from a default NowPlaying.
    val fallback = remember { MutableStateFlow(MusicPlaybackService.NowPlaying()) }
    val nowPlaying by (app.musicService.get()?.nowPlaying ?: fallback).collectAsState()
    val album = st.musicAlbum
    // The album counts as current when the playing track belongs to it or is one of its tracks.
    val isCurrent = nowPlaying.playing && album != null &&
        (nowPlaying.track?.parentId == album.id || st.musicTracks.any { it.id == nowPlaying.track?.id })
    // playingTrackId is non-null only when isCurrent holds, so no row is marked as playing while
    // playback is paused or belongs to another album.
    AlbumScreen(
        st = st,
        onBack = { vm.onBackPressed() },
        onPlayTracks = { tracks, index -> vm.playMusicQueue(tracks, index) },
        focusTrackId = st.focusTrackId,
        onFocusTrackConsumed = vm::consumeFocusTrackId,
        onHome = { vm.goHome() },
        onSearch = { vm.openSearch("music") },
        onLive = { vm.loadLive() },
        onMusic = { vm.loadMusic() },
        onMovies = { vm.loadMovies() },
        onShows = { vm.loadShows() },
        onSettings = { vm.go(Dest.Settings) },
        onAbout = { vm.go(Dest.About) },
        onReport = { vm.go(Dest.Report) },
        onLibrary = { key -> vm.loadLibrary(key) },
        playingTrackId = nowPlaying.track?.id?.takeIf { isCurrent },
    )
}

/**
 * Renders nothing unless st.musicArtist is set; onHome and onMusic fall back to onBack when not
 * given.
 */
@Composable
fun ArtistScreen(
    st: UiState,
    onBack: () -> Unit,
    onOpenAlbum: (PlexItem) -> Unit,
    onPlayTracks: (List<PlexItem>, Int) -> Unit,
    focusTrackId: String? = null,
    onFocusTrackConsumed: () -> Unit = {},
    onHome: () -> Unit = onBack,
    onSearch: () -> Unit = {},
    onLive: () -> Unit = {},
    onMusic: () -> Unit = onBack,
    onMovies: () -> Unit = {},
    onShows: () -> Unit = {},
    onSettings: () -> Unit = {},
    onAbout: () -> Unit = {},
    onReport: () -> Unit = {},
    onLibrary: ((String) -> Unit)? = null,
    activeLibraryKey: String? = null,
) {
    val artist = st.musicArtist ?: return
    // "collage:" art is skipped in favour of a real image.
    val hero = if (artist.art?.startsWith("collage:") == true) {
        artist.thumb ?: artist.art
    } else {
        artist.art ?: artist.thumb
    }
    // Collage art is dropped even when it is the only image. For example, art "collage:…" with a
    // null thumb gives hero "collage:…" and then art null. Top tracks fall back to musicTracks
    // when musicTopTracks is empty.
    ArtistAlbumDetail(
        st = st,
        title = artist.title,
        subtitle = "Artist",
        art = hero?.takeIf { !it.startsWith("collage:") },
        albums = st.artistAlbums,
        topTracks = st.musicTopTracks.ifEmpty { st.musicTracks },
        onBack = onBack,
        onOpenAlbum = onOpenAlbum,
        onPlayTracks = onPlayTracks,
        focusTrackId = focusTrackId,
        onFocusTrackConsumed = onFocusTrackConsumed,
        onHome = onHome,
        onSearch = onSearch,
        onLive = onLive,
        onMusic = onMusic,
        onMovies = onMovies,
        onShows = onShows,
        onSettings = onSettings,
        onAbout = onAbout,
        onReport = onReport,
        onLibrary = onLibrary,
        activeLibraryKey = activeLibraryKey,
    )
}

/**
 * Serves both albums and playlists, chosen by album.type == "playlist"; renders nothing when
 * st.musicAlbum is null.
 */
@Composable
fun AlbumScreen(
    st: UiState,
    onBack: () -> Unit,
    onPlayTracks: (List<PlexItem>, Int) -> Unit,
    focusTrackId: String? = null,
    onFocusTrackConsumed: () -> Unit = {},
    onHome: () -> Unit = onBack,
    onSearch: () -> Unit = {},
    onLive: () -> Unit = {},
    onMusic: () -> Unit = onBack,
    onMovies: () -> Unit = {},
    onShows: () -> Unit = {},
    onSettings: () -> Unit = {},
    onAbout: () -> Unit = {},
    onReport: () -> Unit = {},
    onLibrary: ((String) -> Unit)? = null,
    activeLibraryKey: String? = null,
    playingTrackId: String? = null,
) {
    val album = st.musicAlbum ?: return
    val isPlaylist = album.type == "playlist"
    val subtitle = if (isPlaylist) {
        "Playlist"
    } else {
        // For example, showTitle "X" and year 1999 give "X  ·  1999". When both are null the
        // string is blank and becomes "Album".
        listOfNotNull(album.showTitle, album.year?.toString()).joinToString("  \u00b7  ").ifBlank { "Album" }
    }
    // Ordered by preference. The detail screen uses the first non-blank entry only when album.art
    // is null, so the last entry then adds nothing.
    val artCandidates = listOf(
        album.thumb?.takeIf { !it.startsWith("collage:") },
        st.musicTracks.firstOrNull()?.thumb,
        album.artistThumb,
        st.musicTracks.firstOrNull()?.artistThumb,
        album.art,
    )
    // An album has no album row, so onOpenAlbum is a no-op. Playlists report leafCount; if it is
    // null, the count falls back to the loaded track count.
    ArtistAlbumDetail(
        st = st,
        title = album.title,
        subtitle = subtitle,
        art = album.art,
        albums = emptyList(),
        topTracks = st.musicTracks,
        onBack = onBack,
        onOpenAlbum = {},
        onPlayTracks = onPlayTracks,
        focusTrackId = focusTrackId,
        onFocusTrackConsumed = onFocusTrackConsumed,
        onHome = onHome,
        onSearch = onSearch,
        onLive = onLive,
        onMusic = onMusic,
        onMovies = onMovies,
        onShows = onShows,
        onSettings = onSettings,
        onAbout = onAbout,
        onReport = onReport,
        onLibrary = onLibrary,
        activeLibraryKey = activeLibraryKey,
        trackCount = if (isPlaylist) album.leafCount else null,
        isPlaylist = isPlaylist,
        artCandidates = artCandidates,
        playingTrackId = playingTrackId,
        albumId = album.id,
    )
}

/**
 * Shared layout for both screens. An album row appears only when albums is non-empty, and that
 * flag also switches the scrim strength and the track subtitle style.
 */
@Composable
private fun ArtistAlbumDetail(
    st: UiState,
    title: String,
    subtitle: String,
    art: String?,
    albums: List<PlexItem>,
    topTracks: List<PlexItem>,
    onBack: () -> Unit,
    onOpenAlbum: (PlexItem) -> Unit,
    onPlayTracks: (List<PlexItem>, Int) -> Unit,
    focusTrackId: String? = null,
    onFocusTrackConsumed: () -> Unit = {},
    onHome: () -> Unit = onBack,
    onSearch: () -> Unit = {},
    onLive: () -> Unit = {},
    onMusic: () -> Unit = onBack,
    onMovies: () -> Unit = {},
    onShows: () -> Unit = {},
    onSettings: () -> Unit = {},
    onAbout: () -> Unit = {},
    onReport: () -> Unit = {},
    onLibrary: ((String) -> Unit)? = null,
    activeLibraryKey: String? = null,
    trackCount: Int? = null,
    isPlaylist: Boolean = false,
    artCandidates: List<String?> = listOf(art),
    playingTrackId: String? = null,
    albumId: String? = null,
) {
    val trackFocus = remember { FocusRequester() }
    // Reruns when the target id or the track list changes, so it can fire once the target track
    // has loaded. It waits 80 ms so the row holding trackFocus is composed, and runCatching
    // absorbs the exception requestFocus throws when no node is attached. It then reports
    // consumption so the caller can clear the id.
    LaunchedEffect(focusTrackId, topTracks) {
        val target = focusTrackId ?: return@LaunchedEffect
        if (!topTracks.any { it.id == target }) return@LaunchedEffect
        delay(80)
        runCatching { trackFocus.requestFocus() }
        onFocusTrackConsumed()
    }
    // The same requester is given to TopBar as downFocus and to the content area's fgRestoreGroup,
    // linking the two.
    val contentFocus = remember { FocusRequester() }
    val memory = remember { FgFocusMemory() }
    val hasAlbums = albums.isNotEmpty()
    // For example, trackCount null and 12 tracks give "12 tracks", one track gives "1 track", and
    // zero drops the label.
    val count = trackCount ?: topTracks.size
    val albumsLabel = albums.size.takeIf { it > 0 }?.let { "$it albums" }
    val tracksLabel = count.takeIf { it > 0 }?.let { if (it == 1) "1 track" else "$it tracks" }
    // Blank parts are filtered before joining, so no separator dangles. "Artist", 5 albums and 12
    // tracks give "Artist  ·  5 albums  ·  12 tracks".
    val meta = listOf(subtitle, listOfNotNull(albumsLabel, tracksLabel).joinToString("  \u00b7  "))
        .filter { it.isNotBlank() }
        .joinToString("  \u00b7  ")
    Box(Modifier.fillMaxSize().background(Color(0xFF07061A))) {
        // The explicit art wins; otherwise the first non-blank candidate is used.
        val backdrop = art ?: artCandidates.firstOrNull { !it.isNullOrBlank() }
        if (!backdrop.isNullOrBlank()) {
            FgAsyncImage(backdrop, 1280, 720, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            // A lighter full-screen scrim is used when an album row is shown, a heavier one
            // otherwise.
            Box(Modifier.fillMaxSize().background(Color(if (hasAlbums) 0x8807061A else 0xC007061A)))
            // Opacity falls from left to right, darkest behind the header text on the left.
            Box(
                Modifier.fillMaxSize().background(
                    Brush.horizontalGradient(listOf(Color(0xE607061A), Color(0x9907061A), Color(0x4007061A)))
                )
            )
            // Opacity rises toward the bottom, where the track list sits.
            Box(
                Modifier.fillMaxSize().background(
                    Brush.verticalGradient(listOf(Color(0x0007061A), Color(0x6607061A), Color(0xF207061A)))
                )
            )
        }
        AuroraOverlay(false, 0.7f, Modifier.fillMaxSize())
        Column(Modifier.fillMaxSize()) {
            // onMovies is passed both as onMovies and as onMovieLibrary.
            TopBar(
                st,
                activeKey = activeLibraryKey,
                onHome = onHome,
                onSearch = onSearch,
                onLive = onLive,
                onMusic = onMusic,
                onMovies = onMovies,
                onSettings = onSettings,
                onAbout = onAbout,
                onReport = onReport,
                onMovieLibrary = onMovies,
                onShowLibrary = onShows,
                onLibrary = onLibrary,
                downFocus = contentFocus,
            )
            // weight(1f) gives this area all the height left below the top bar.
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = TvSafe.horizontal())
                    .fgRestoreGroup(contentFocus, memory)
            ) {
                // Exposes the same memory passed to fgRestoreGroup to every descendant.
                CompositionLocalProvider(LocalFgFocusMemory provides memory) {
                    Column(Modifier.fillMaxSize()) {
                        Row(
                            Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Uses the same choice as the backdrop; no cover image or spacer is
                            // drawn when none is found.
                            val cover = art ?: artCandidates.firstOrNull { !it.isNullOrBlank() }
                            if (cover != null) {
                                FgAsyncImage(cover, 320, 320, Modifier.size(140.dp), contentScale = ContentScale.Crop)
                                Spacer(Modifier.width(24.dp))
                            }
                            Column(Modifier.weight(1f)) {
                                Text(title, color = Color.White, fontSize = 34.sp, maxLines = 1)
                                if (meta.isNotBlank()) {
                                    Text(meta, color = Color(0xB3FFFFFF), fontSize = 16.sp, maxLines = 1)
                                }
                            }
                        }
                        if (hasAlbums) {
                            LazyRow(
                                Modifier.fillMaxWidth().padding(bottom = 16.dp),
                                horizontalArrangement = Arrangement.spacedBy(16.dp),
                            ) {
                                // Keyed by id so album tiles keep their state when the list
                                // changes.
                                items(albums.size, key = { albums[it].id }) { i ->
                                    ArtistAlbumItemContent(albums, art, onOpenAlbum, i)
                                }
                            }
                        }
                        ArtistAlbumButtonsContent(topTracks, onPlayTracks)
                        Spacer(Modifier.height(12.dp))
                        // A new albumId discards all remembered state inside WholeTrackList,
                        // including its cached visible count. On the artist screen albumId is
                        // null, so the key never changes.
                        key(albumId) {
                            WholeTrackList(
                                topTracks,
                                focusTrackId,
                                trackFocus,
                                { index -> onPlayTracks(topTracks, index) },
                                Modifier.weight(1f).fillMaxWidth(),
                                playlist = isPlaylist,
                                playingTrackId = playingTrackId,
                                artistView = hasAlbums,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Picks the secondary line by mode. Artist view joins showTitle and tagline, or gives null when
 * both are missing; playlists prefer tagline; albums use showTitle.
 */
@Composable
private fun TrackRow(
    number: Int,
    track: PlexItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    playlist: Boolean = false,
    artistView: Boolean = false,
    current: Boolean = false,
) {
    val subtitle = when {
        artistView -> listOfNotNull(track.showTitle, track.tagline).joinToString("  \u00b7  ").takeIf { it.isNotBlank() }
        playlist -> track.tagline ?: track.showTitle
        else -> track.showTitle
    }
    // Playlist rows get no number but receive image and id values; album rows get their 1-based
    // number and nulls in those slots.
    FgTrackRow(
        track.title,
        modifier,
        if (playlist) null else number,
        subtitle,
        track.duration,
        if (playlist) track.thumb ?: track.art ?: "" else null,
        if (playlist) track.artistThumb else null,
        if (playlist) track.parentId ?: track.tagline ?: track.id else null,
        playing = current,
        onClick = onClick,
    )
}

// Shows as many whole rows as fit and pages through the list as focus moves.
@Composable
private fun WholeTrackList(
    tracks: List<PlexItem>,
    focusTrackId: String?,
    trackFocus: FocusRequester,
    onPlay: (Int) -> Unit,
    modifier: Modifier = Modifier,
    playlist: Boolean = false,
    playingTrackId: String? = null,
    artistView: Boolean = false,
) {
    // An empty box keeps the caller's modifier, and so its weighted space, when there is nothing
    // to list.
    if (tracks.isEmpty()) {
        Box(modifier)
        return
    }
    // indexOfFirst returns -1 for a missing or null id, which is clamped to the first row.
    val initial = tracks.indexOfFirst { it.id == focusTrackId }.coerceAtLeast(0)
    // All three counters reset when the track list instance changes: focused row, first shown row,
    // and a count of keyboard moves.
    var focused by remember(tracks) { mutableIntStateOf(initial) }
    var first by remember(tracks) { mutableIntStateOf(0) }
    var jumps by remember(tracks) { mutableIntStateOf(0) }
    // Each move bumps jumps, restarting this effect. The 16 ms wait lets the recomposed row carry
    // trackFocus before focus is requested, and the initial value 0 skips the first run.
    LaunchedEffect(jumps) {
        if (jumps == 0) return@LaunchedEffect
        delay(16)
        runCatching { trackFocus.requestFocus() }
    }
    // A plain array rather than state, so writing it during measurement triggers no recomposition
    // while move() can still read the last count.
    val visibleCount = remember { intArrayOf(3) }
    SubcomposeLayout(modifier) { constraints ->
        val probe = subcompose("probe") {
            FgTrackRow(
                "M",
                Modifier,
                if (playlist) null else 1,
                if (artistView) "M  \u00b7  M" else "M",
                0.0,
                if (playlist) "" else null,
                null,
                null,
                onClick = {},
            )
        }.first().measure(constraints.copy(minWidth = constraints.maxWidth, minHeight = 0, maxHeight = Constraints.Infinity))
        // Clamped to at least 1 so the division below cannot divide by zero.
        val rowHeight = probe.height.coerceAtLeast(1)
        val gap = 2.dp.roundToPx()
        // With unbounded height the list reserves room for three rows and two gaps.
        val height = if (constraints.maxHeight == Constraints.Infinity) {
            gap * 2 + rowHeight * 3
        } else {
            constraints.maxHeight.coerceAtLeast(rowHeight)
        }
        // For example, a height of 400 px, rows of 64 px and a gap of 2 px give (400+2)/(64+2) = 6
        // rows, capped to the track count.
        val visible = ((height + gap) / (rowHeight + gap)).coerceAtLeast(1).coerceAtMost(tracks.size)
        visibleCount[0] = visible
        val maxFirst = (tracks.size - visible).coerceAtLeast(0)
        // Slides the window just enough to keep the focused row inside it. With 6 visible rows,
        // first 0 and focused 8, the window starts at 3 and shows rows 3 through 8.
        val start = when {
            focused < first -> focused
            focused >= first + visible -> (focused - visible + 1).coerceAtLeast(0)
            else -> first
        }.coerceIn(0, maxFirst)

        // Returns false past either end or on the same row, leaving the key unconsumed for normal
        // focus search, for example Up from the first row. Otherwise it moves the focused index,
        // shifts the window and consumes the key.
        fun move(target: Int): Boolean {
            if (target < 0 || target >= tracks.size || target == focused) return false
            val shown = visibleCount[0].coerceAtLeast(1)
            val lastFirst = (tracks.size - shown).coerceAtLeast(0)
            focused = target
            val nextFirst = when {
                target < first -> target
                target >= first + shown -> (target - shown + 1).coerceAtLeast(0)
                else -> first
            }
            first = nextFirst.coerceIn(0, lastFirst)
            jumps = jumps + 1
            return true
        }

        // Only rows start through start+visible-1 are composed. They are measured with unbounded
        // height but fit, because visible was computed to fit.
        val list = subcompose("rows") {
            Column(verticalArrangement = Arrangement.spacedBy(gap.toDp())) {
                for (index in start until start + visible) {
                    val track = tracks[index]
                    TrackRow(
                        index + 1,
                        track,
                        { onPlay(index) },
                        (if (index == focused) Modifier.focusRequester(trackFocus) else Modifier)
                            .onFocusChanged { if (it.isFocused) focused = index }
                            .onPreviewKeyEvent { event ->
                                if (event.type != KeyEventType.KeyDown) {
                                    false
                                } else {
                                    when (event.key) {
                                        Key.DirectionDown -> move(index + 1)
                                        Key.DirectionUp -> move(index - 1)
                                        else -> false
                                    }
                                }
                            },
                        playlist,
                        artistView,
                        track.id == playingTrackId,
                    )
                }
            }
        }.first().measure(constraints.copy(minHeight = 0, maxHeight = Constraints.Infinity))
        // The layout always takes the computed height, not the height of the rows placed.
        layout(constraints.maxWidth, height) {
            list.place(0, 0)
        }
    }
}
