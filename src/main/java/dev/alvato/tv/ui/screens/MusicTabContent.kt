/*
 * Picks the item list for the selected music tab and shows an error panel, a loading grid or
 * MusicGrid. Keying on musicTab discards this block's composition whenever the tab changes, so
 * anything remembered inside starts fresh for each tab. The grid reads its focus index from the
 * shared gridIndex state. Each focus change writes the new index back and sets libraryLevel to
 * Grid. The pending jump index and nonce are passed on only when musicJumpTab matches the current
 * tab; otherwise -1 and 0 are sent.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.UiState
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.DpadPolicy
import dev.alvato.tv.ui.components.FrostedPanel
import dev.alvato.tv.ui.components.GlassLoadingGrid
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

// Grid or status panel for the selected music tab
@Composable
internal fun MusicTabContent(
    state: UiState,
    onLoadMore: (() -> Unit)?,
    focusArtistIndex: Int,
    artistFocus: FocusRequester,
    tabFocus: List<FocusRequester>,
    tabKeys: List<String>,
    showJump: Boolean,
    jumpFocus: FocusRequester,
    onOpen: (PlexItem) -> Unit,
    gridAnchor: FocusRequester,
    gridIndex: MutableIntState,
    libraryLevel: MutableState<DpadPolicy.LibraryLevel>,
) {
    key(state.musicTab) {
        // Any tab key other than recent, albums or playlists, including an unknown one, shows the
        // artist list.
        val currentItems = when (state.musicTab) {
            "recent" -> state.musicRecent
            "albums" -> state.musicAlbums
            "playlists" -> state.musicPlaylists
            else -> state.musicArtists
        }
        // Only the artist list is treated as an artist grid, which turns on the first-artist focus
        // index and requester.
        val isServer = state.musicTab in listOf("playlists", "albums", "recent")
        val isArtist = !isServer
        // This separates still loading from loaded but empty: an empty list for a loaded tab falls
        // through to MusicGrid, which shows emptyMessage.
        val currentTabLoaded = state.musicLoadedTabs.contains(state.musicTab)

        // In the grid branch focusGridIndex is clamped to the last item, so gridIndex 40 with 25
        // items gives 24, and an empty list gives 0. The tab requester falls back to index 0 when
        // the tab key is not in tabKeys.
        when {
            // The error wins only when the list is empty, so items already shown stay visible even
            // while musicError is set.
            currentItems.isEmpty() && state.musicError != null -> FrostedPanel(
                modifier = Modifier.fillMaxWidth().height(100.dp),
                blurRadius = 20.dp,
            ) { FrostedErrorContent(state = state) }
            // Loading is shown only when the tab is absent from musicLoadedTabs and has no items
            // yet.
            currentItems.isEmpty() && !currentTabLoaded -> GlassLoadingGrid(
                message = if (state.musicTab == "playlists") "Loading playlists…" else "Loading music…",
                columns = 6,
                rows = 2,
            )
            else -> MusicGrid(
                items = currentItems,
                onLoadMore = if (state.musicTab == "playlists") null else onLoadMore,
                onOpen = onOpen,
                artistGrid = isArtist,
                firstArtistFocusIndex = if (isArtist) focusArtistIndex else -1,
                firstArtistFocusRequester = if (isArtist) artistFocus else null,
                tabFocusRequester = tabFocus[tabKeys.indexOf(state.musicTab).coerceAtLeast(0)],
                focusRequester = gridAnchor,
                focusGridIndex = gridIndex.intValue.coerceAtMost((currentItems.size - 1).coerceAtLeast(0)),
                onFocusGridIndex = remember(gridIndex) {
                    { index: Int ->
                        gridIndex.intValue = index
                        // Any focus landing in the grid marks the library level as Grid.
                        // remember(gridIndex) keeps one lambda for as long as the same state
                        // object is passed in.
                        libraryLevel.value = DpadPolicy.LibraryLevel.Grid
                    }
                },
                emptyMessage = when (state.musicTab) {
                    "playlists" -> "No playlists on this server yet."
                    "albums" -> "No albums found in this music library."
                    "recent" -> "No albums found in this music library."
                    else -> "No music library found on this server."
                },
                jumpFocusRequester = if (showJump) jumpFocus else null,
                pendingJumpIndex = if (state.musicJumpTab == state.musicTab) state.musicJumpIndex else -1,
                pendingJumpNonce = if (state.musicJumpTab == state.musicTab) state.musicJumpNonce else 0,
            )
        }
    }
}
