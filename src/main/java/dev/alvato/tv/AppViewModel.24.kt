package dev.alvato.tv

import android.widget.Toast

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dev.alvato.tv.data.Friendly
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.diag.DiagLog
import dev.alvato.tv.watchnext.WatchNextPublisher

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
     * The returned Job lets callers wait for the toggle or cancel it.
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
                val wasWatched = WatchedToggle.isWatched(item)
                val ok = if (wasWatched) plex.markUnwatched(item.id) else plex.markWatched(item.id)
                // A false result becomes an exception, so the shared catch below sets the error,
                // logs it and shows the message.
                if (!ok) throw IllegalStateException(
                    if (wasWatched) "Couldn't mark it unwatched. Try again." else "Couldn't mark it watched. Try again."
                )
                // A successful mark call is not reported as a failure when no metadata comes back.
                val updated = plex.metadata(item.id) ?: WatchedToggle.flipped(item)
                _state.update { state -> state.copy(
                    detail = state.detail?.let { if (it.id == item.id || it.id == updated.id) updated else it },
                    episodes = state.episodes.map { if (it.id == item.id) updated else it },
                    libraryItems = state.libraryItems.map { if (it.id == item.id) updated else it },
                    homeRows = WatchedToggle.applyToHome(state.homeRows, updated),
                    playEpisode = state.playEpisode?.let { if (it.id == item.id) updated else it },
                    error = null,
                ) }
                if (WatchedToggle.isWatched(updated)) {
                    // Watch Next cleanup happens only once the item reads as watched; a failure
                    // here is ignored so the toggle is not reported as failed.
                    try { WatchNextPublisher.remove(app, item.id) } catch (_: Throwable) { }
                }
            } catch (e: Throwable) {
                val message = Friendly.message(e)
                DiagLog.e("detail", "toggleWatched", e)
                _state.update { it.copy(error = message) }
                // The error is already in state, so a failing toast is ignored.
                try { Toast.makeText(app, message, Toast.LENGTH_SHORT).show() } catch (_: Throwable) { }
            }
        }
    }

    fun toggleLyricsStyle(): Job {
        return viewModelScope.launch {
            val fullScreen = !_state.value.lyricsFullScreen
            _state.update { it.copy(lyricsFullScreen = fullScreen) }
            // A failed preference write is ignored; the in-memory toggle stays applied.
            try { prefs.setLyricsFullScreen(fullScreen) } catch (_: Throwable) { }
        }
    }
}
