/*
 * Shows the music area as either Now Playing or the library tabs, with artist tiles and a paging
 * six-column grid beneath. MusicScreen reads the tab from UiState. On the "np" tab it passes the
 * playback service's NowPlaying fields and actions to NowPlayingScreen. Otherwise it builds the
 * tab chips, an optional jump bar and the focus requesters that it passes to MusicTabContent,
 * which link chips, grid and jump bar for D-pad moves. MusicGrid renders items and scrolls to a
 * letter jump on each new nonce. The artist cards all draw through ArtistTile, and ArtistArtCard
 * swaps to ArtistInitialCard once CheckedArt reports blank art.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.UiState
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.music.MusicPlaybackService
import dev.alvato.tv.ui.DpadPolicy
import dev.alvato.tv.ui.FgCoverImage
import dev.alvato.tv.ui.TvSafe
import dev.alvato.tv.ui.components.FgChip
import dev.alvato.tv.ui.components.FgFocusable
import dev.alvato.tv.ui.components.FgJumpBar
import dev.alvato.tv.ui.components.FgType
import dev.alvato.tv.ui.theme.FgGlass
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Each pair is the key stored in st.musicTab and the label shown on its chip. The list order sets
 * the chip order and the index into tabFocus. "np" is not listed, so it gets no chip here.
 */
private val MusicTabs = listOf("artists" to "Artists", "albums" to "Albums", "playlists" to "Playlists", "recent" to "Recently Added")

/** Dest.Music: the library tabs over [MusicTabContent], or Now Playing on the "np" tab (its actions go to the playback service). */
@Composable
fun MusicScreen(st: UiState, vm: AppViewModel) {
    // The service may be null. Then np collects from a remembered flow that holds a default
    // NowPlaying, so the screen still composes, and every service?. action below does nothing.
    val service = vm.app.musicService.get()
    val np by (service?.nowPlaying ?: remember { MutableStateFlow(MusicPlaybackService.NowPlaying()) }).collectAsState()
    val focusPlay by vm.musicFocusPlay.collectAsState()
    // The "np" tab replaces the whole library layout and returns before any of its state is
    // remembered.
    if (st.musicTab == "np") {
        val track = np.track
        // The seek buttons move by 10_000 ms each way, and the skips move by one track. onShuffle
        // sends the negation of the shuffle value read in this composition. lyricsLoading is true
        // only while a track exists and its lyrics are not ready.
        NowPlayingScreen(
            title = track?.title,
            artist = track?.showTitle,
            album = track?.tagline,
            thumb = track?.thumb,
            playing = np.playing,
            positionMs = np.positionMs,
            durationMs = np.durationMs,
            shuffle = np.shuffle,
            repeat = np.repeatMode,
            onPrev = { service?.skip(-1) },
            onToggle = { service?.toggle() },
            onNext = { service?.skip(1) },
            onStop = vm::stopMusic,
            onSeekBack = { service?.seekBy(-10_000L) },
            onSeekForward = { service?.seekBy(10_000L) },
            onShuffle = { service?.setShuffle(!np.shuffle) },
            onRepeat = { service?.cycleRepeat() },
            onLeave = vm::leaveNowPlaying,
            lyrics = np.lyrics,
            lyricsLoading = track != null && !np.lyricsReady,
            requestPlayFocus = focusPlay,
            onPlayFocused = vm::consumeMusicFocusPlay,
            fallbackThumb = track?.artistThumb,
            lyricsFullScreen = st.lyricsFullScreen,
            sleeveLabel = track?.tagline,
            queue = np.queue,
            queueIndex = np.index,
            onQueueJump = { service?.playAt(it) },
            ended = np.ended,
        )
        return
    }
    // Both lists are remembered once in MusicTabs order, so tabFocus[i] always belongs to the tab
    // key tabKeys[i].
    val tabKeys = remember { MusicTabs.map { it.first } }
    val tabFocus = remember { tabKeys.map { FocusRequester() } }
    val artistFocus = remember { FocusRequester() }
    val jumpFocus = remember { FocusRequester() }
    val gridAnchor = remember { FocusRequester() }
    // gridIndex and level are state holders handed to MusicTabContent. They keep their values
    // across recompositions of this screen. level starts at Filters.
    val gridIndex = remember { mutableIntStateOf(0) }
    val level = remember { mutableStateOf(DpadPolicy.LibraryLevel.Filters) }
    // A tab with no entry in musicJumpLetters yields an empty list.
    val letters = st.musicJumpLetters[st.musicTab].orEmpty()
    // Only the artists and albums tabs can show the jump bar, and only when they have letters. The
    // playlists tab, for example, never shows it.
    val showJump = st.musicTab in listOf("artists", "albums") && letters.isNotEmpty()
    // This runs on first composition only and focuses the chip of the current tab. An unknown tab
    // gives indexOf -1, which is coerced to 0, the "artists" chip. runCatching absorbs the
    // exception requestFocus throws if the chip is not attached yet.
    LaunchedEffect(Unit) { runCatching { tabFocus[tabKeys.indexOf(st.musicTab).coerceAtLeast(0)].requestFocus() } }
    Column(Modifier.fillMaxSize()) {
        TopBar(st, vm)
        Column(Modifier.weight(1f).padding(horizontal = TvSafe.horizontal(), vertical = 24.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                MusicTabs.forEachIndexed { i, (key, label) ->
                    FgChip(label, st.musicTab == key, focusRequester = tabFocus[i]) { vm.setMusicTab(key) }
                }
                // Back to the player while a track is loaded.
                if (np.track != null) FgChip("Now Playing", false) { vm.openNowPlaying() }
                // The weighted spacer pushes the status caption to the right end of the chip row.
                Spacer(Modifier.weight(1f))
                st.musicStatus?.let { Text(it, style = FgType.caption.copy(color = Color(0x99FFFFFF))) }
            }
            Spacer(Modifier.height(16.dp))
            Row(Modifier.weight(1f)) {
                Box(Modifier.weight(1f)) {
                    // focusArtistIndex is fixed at 0, so the artist focus anchor is always the
                    // first item.
                    MusicTabContent(
                        state = st,
                        onLoadMore = vm::loadMoreMusic,
                        focusArtistIndex = 0,
                        artistFocus = artistFocus,
                        tabFocus = tabFocus,
                        tabKeys = tabKeys,
                        showJump = showJump,
                        jumpFocus = jumpFocus,
                        onOpen = { vm.openMusicItem(it) },
                        gridAnchor = gridAnchor,
                        gridIndex = gridIndex,
                        libraryLevel = level,
                    )
                }
                if (showJump) {
                    // Picking a letter calls jumpMusicToLetter. The second callback requests focus
                    // on gridAnchor, the same requester the grid receives from MusicTabContent.
                    FgJumpBar(letters, jumpFocus, { vm.jumpMusicToLetter(it) }, { runCatching { gridAnchor.requestFocus() } })
                }
            }
        }
    }
}

/** Six-column grid of [MusicGridItemContent] cells; pages near the end and lands on a letter jump. */
@Composable
fun MusicGrid(
    items: List<PlexItem>,
    onLoadMore: (() -> Unit)?,
    onOpen: (PlexItem) -> Unit,
    artistGrid: Boolean,
    firstArtistFocusIndex: Int,
    firstArtistFocusRequester: FocusRequester?,
    tabFocusRequester: FocusRequester,
    focusRequester: FocusRequester,
    focusGridIndex: Int,
    onFocusGridIndex: (Int) -> Unit,
    emptyMessage: String,
    jumpFocusRequester: FocusRequester?,
    pendingJumpIndex: Int,
    pendingJumpNonce: Int,
) {
    // With no items, the message is shown and no grid state or jump effect is created, so a
    // pending jump is dropped.
    if (items.isEmpty()) {
        Text(emptyMessage, Modifier.padding(18.dp), style = FgType.body)
        return
    }
    val gridState = rememberLazyGridState()
    // Each new nonce scrolls to the jump target, makes it the focus index, then focuses it once
    // its cell carries the requester.
    LaunchedEffect(pendingJumpNonce) {
        // The effect reruns on every new nonce, even if the index is unchanged. An index outside
        // the loaded items, such as -1 or one past the last loaded page, is ignored.
        if (pendingJumpIndex !in items.indices) return@LaunchedEffect
        gridState.scrollToItem(pendingJumpIndex)
        onFocusGridIndex(pendingJumpIndex)
        // The 16 ms pause lets recomposition move focusRequester onto the cell at the new focus
        // index before focus is requested. Without it, the request can reach the old cell or none.
        delay(16)
        runCatching { focusRequester.requestFocus() }
    }
    LazyVerticalGrid(
        GridCells.Fixed(6),
        Modifier.fillMaxSize(),
        gridState,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Cells are keyed by item.id so they keep their state when pages are appended. Ids must be
        // unique within items, because a lazy grid rejects duplicate keys.
        itemsIndexed(items, key = { _, item -> item.id }) { index, _ ->
            MusicGridItemContent(
                items = items,
                anchorIndex = firstArtistFocusIndex,
                anchor = firstArtistFocusRequester,
                focusIndex = focusGridIndex,
                focusRequester = focusRequester,
                rightTarget = jumpFocusRequester,
                listItems = items,
                upTarget = tabFocusRequester,
                onItemFocused = onFocusGridIndex,
                onNearEnd = onLoadMore,
                onClick = onOpen,
                preferInitial = artistGrid,
                index = index,
            )
        }
    }
}

/** Artist tile whose art is a "collage:" list of up to four album covers, tiled 2×2. */
@Composable
fun ArtistCollageCard(artist: PlexItem, modifier: Modifier = Modifier, isFocused: Boolean, onClick: () -> Unit) {
    // For example, "collage:x|y||z" strips the prefix, splits into x, y, "" and z, drops the
    // blank, and yields [x, y, z]. A null art becomes "", which leaves no covers.
    val covers = artist.art.orEmpty().removePrefix("collage:").split("|").filter { it.isNotBlank() }.take(4)
    ArtistTile(artist, modifier, isFocused, onClick) {
        Column(Modifier.fillMaxSize()) {
            for (row in 0 until 2) {
                Row(Modifier.weight(1f)) {
                    for (col in 0 until 2) {
                        // Fewer than four covers repeat from the start.
                        val cover = covers.getOrNull((row * 2 + col) % covers.size.coerceAtLeast(1))
                        FgCoverImage(listOf(cover), 180, 180, Modifier.weight(1f).fillMaxSize())
                    }
                }
            }
        }
    }
}

/** Artist photo tile; art that decodes blank falls back to [ArtistInitialCard]. */
@Composable
fun ArtistArtCard(artist: PlexItem, modifier: Modifier = Modifier, isFocused: Boolean, onClick: () -> Unit) {
    // The flag is keyed on artist.id, so it resets when the tile is reused for another artist.
    val decodedBlank = remember(artist.id) { mutableStateOf(false) }
    // A null or blank thumb falls back to art, and a missing art falls back to "".
    val path = artist.thumb?.takeIf { it.isNotBlank() } ?: artist.art.orEmpty()
    // Once CheckedArt sets the flag, the next recomposition draws the initial card and leaves the
    // art unloaded.
    if (decodedBlank.value) {
        ArtistInitialCard(artist, modifier, isFocused, onClick)
        return
    }
    // Marks the artwork as blank once it turns out to decode to nothing
    ArtistTile(artist, modifier, isFocused, onClick) { CheckedArt(path, Modifier.fillMaxSize()) { decodedBlank.value = true } }
}

/** Artist tile with the first letter of the name in place of art. */
@Composable
fun ArtistInitialCard(artist: PlexItem, modifier: Modifier = Modifier, isFocused: Boolean, onClick: () -> Unit) {
    ArtistTile(artist, modifier, isFocused, onClick) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // An empty title shows an empty tile with no letter.
            Text(artist.title.take(1).uppercase(), style = FgType.title.copy(fontSize = 44.sp, color = Color(0xCCFFFFFF)))
        }
    }
}

/**
 * Square artwork tile above a title of up to two lines, lifted on focus like the other cards.
 */
@Composable
private fun ArtistTile(
    item: PlexItem,
    modifier: Modifier,
    isFocused: Boolean,
    onClick: () -> Unit,
    art: @Composable () -> Unit,
) {
    // The tile uses a 16 dp radius and scales to 1.05 on focus. The focus look also follows
    // isFocused through forceFocused, even without real focus.
    FgFocusable(onClick, modifier, 16.dp, scale = 1.05f, focusedColor = Color.Transparent, forceFocused = isFocused) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // aspectRatio(1f) after fillMaxWidth makes the height equal the width, so the tile
            // stays square at any column width.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(14))
                    .background(FgGlass),
            ) { art() }
            Spacer(Modifier.height(8.dp))
            // Long titles stop after two lines with an ellipsis; lineHeight 19.sp overrides the
            // label style's own value.
            Text(
                text = item.title,
                modifier = Modifier.fillMaxWidth(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = FgType.label.copy(lineHeight = 19.sp),
            )
        }
    }
}

/** Artwork that calls [onBlank] when it loads nothing or decodes blank. */
@Composable
fun CheckedArt(path: String, modifier: Modifier = Modifier, onBlank: () -> Unit) {
    // The trailing content keys its effect on path, so onBlank fires once for each path
    // FgCoverImage reports blank, not on every recomposition.
    FgCoverImage(listOf(path), 360, 360, modifier) { LaunchedEffect(path) { onBlank() } }
}
