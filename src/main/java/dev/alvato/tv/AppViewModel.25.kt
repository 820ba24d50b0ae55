package dev.alvato.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import dev.alvato.tv.data.Friendly
import dev.alvato.tv.live.LiveChannel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel over [AlvaToApp] that holds the app-wide [UiState].
 */
class AppViewModel(
    internal val app: AlvaToApp,
) : ViewModel() {
    internal val _state = MutableStateFlow(UiState())

    /**
     * Tunes the selected channel and hands off to [onReady] with the playback
     * URL and title. In demo mode a placeholder URL is handed off instead.
     */
    fun tuneChannel(ch: LiveChannel, onReady: (url: String, title: String) -> Unit): Job =
        viewModelScope.launch {
            // Share the channel list and the tuned channel's position with the app.
            val channels = _state.value.liveChannels
            // With an empty list, the app's earlier channel list and index stay as they were.
            if (channels.isNotEmpty()) {
                app.setLiveChannelList(channels)
                // indexOfFirst gives -1 when the channel is not in the list, so the index falls
                // back to the first channel.
                app.setLiveChannelIndex(channels.indexOfFirst { it.id == ch.id }.coerceAtLeast(0))
            }
            // Demo mode still shares the channel list but sets no loading message.
            if (_state.value.demoMode) {
                onReady("https://example.invalid/live.m3u8", ch.title)
                return@launch
            }
            _state.update { it.copy(loadingMessage = "Tuning ${ch.title}…") }
            // Exceptions thrown by onReady are caught too and shown as a tuning failure.
            runCatching {
                // Prefer the channel's own provider over the active one.
                val result = app.live.tune(ch.dvrId.ifBlank { _state.value.liveDvrId ?: "" }, ch)
                _state.update { it.copy(loadingMessage = "Playing ${result.title}") }
                onReady(result.playUrl, result.title)
            }.onFailure { throwable ->
                val friendly = Friendly.message(throwable, "Couldn't tune this channel")
                val message =
                    if (friendly.contains("<html", ignoreCase = true) || friendly.length > 140) {
                        "Couldn't tune this channel. Try another."
                    } else {
                        friendly
                    }
                _state.update { it.copy(loadingMessage = message) }
            }
        }

    companion object {
        fun factory(app: AlvaToApp): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = AppViewModel(app) as T
            }
    }
}
