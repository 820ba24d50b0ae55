package dev.alvato.tv

import dev.alvato.tv.data.Friendly
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.diag.DiagLog
import kotlinx.coroutines.flow.update

/**
 * Resolves and opens a tapped poster: artist/album/track/playlist into the music browser,
 * a collection into the library as a list of its children, episode/season/show to the show
 * detail, anything else to its detail screen.
 */
internal suspend fun AppViewModel.openItemBody(item: PlexItem) {
    // Music types are checked before demo mode, so they open the music browser even in demo.
    if (item.type in listOf("artist", "album", "track", "playlist")) { openMusicItem(item); return }
    if (_state.value.demoMode) {
        if (item.type == "collection") {
            _state.update { it.copy(dest = Dest.Library, libraryItems = demoItems(), libMode = "items") }
            return
        }
        openShowDetailDemo(item); return
    }
    // Any failure keeps the current screen and only sets the error.
    try {
        if (item.type == "collection") {
            // A collection opens in the library as a list of its children.
            val page = plex.collectionChildren(item.id, 0, pageSize)
            _state.update { it.copy(
                dest = Dest.Library, libraryItems = page.items, libMode = "items", error = null,
                libTotal = page.totalSize, libExhausted = page.exhausted, libLoadingMore = false) }
        } else if (item.type == "episode" || item.type == "season" || item.type == "show") {
            openShowDetail(item)
        } else {
            // Fetched before the back stack is touched, so a failed fetch leaves screen and stack
            // unchanged. A null result opens the tapped item as is.
            val full = plex.metadata(item.id) ?: item
            val dest = _state.value.dest
            // Remember where we came from, without stacking Detail/SignIn or repeating the top entry.
            if (dest != Dest.Detail && dest != Dest.SignIn && (navStack.isEmpty() || navStack.last() != dest)) {
                navStack.addLast(dest)
            }
            DiagLog.setScreen("Detail")
            // The artist/album selection and the last show's seasons and episodes are cleared so
            // nothing from the previous screen shows here.
            _state.update { s ->
                s.copy(dest = Dest.Detail, detail = full,
                    seasons = emptyList(), episodes = emptyList(), playEpisode = null,
                    musicArtist = null, musicAlbum = null)
            }
        }
    } catch (e: Throwable) { _state.update { it.copy(error = Friendly.message(e)) } }
}
