package dev.alvato.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.alvato.tv.data.Friendly
import dev.alvato.tv.data.PageResult
import dev.alvato.tv.diag.DiagLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(private val app: AlvaToApp) : ViewModel() {
    private val _state: MutableStateFlow<UiState>
    val state: StateFlow<UiState>

    private val pageSize: Int

    fun loadLive() = viewModelScope.launch {
        _state.update {
            it.copy(
                dest = Dest.Live,
                loading = true,
                liveError = null,
                status = "Loading Live…",
            )
        }
        // Demo mode returns before any server or token lookup.
        if (_state.value.demoMode) {
            _state.update {
                it.copy(
                    loading = false, channels = emptyList(),
                    status = "Demo mode — Live TV needs a real Plex DVR",
                )
            }
            return@launch
        }
        // The server token is preferred, and the account token is the fallback.
        val pmsToken = prefs.pmsToken() ?: prefs.token()
        val base = prefs.serverBase()
        if (pmsToken.isNullOrBlank() || base.isNullOrBlank()) {
            _state.update {
                it.copy(
                    loading = false,
                    liveError = "Not connected to a Plex server.", status = "Not connected",
                )
            }
            return@launch
        }
        // Binds the server before any app.live call below.
        app.bindServer(base, pmsToken)
        // Cached data renders at once, then refresh from the DVR (stale-while-revalidate).
        app.live.peekChannels()?.let { cachedCh ->
            _state.update { it.copy(liveLoading = false, channels = cachedCh, guide = app.live.peekGuide() ?: emptyMap(), status = "Loading guide…") }
        }
        runCatching {
            val dvrs = app.live.loadDvrs()
            if (dvrs.isEmpty()) {
                _state.update {
                    it.copy(
                        loading = false, liveError = null, channels = emptyList(),
                        status = "No own-tuner DVR (xTeVe/HDHomeRun). Free channels blocked.",
                    )
                }
                // Leaving here counts as success, so onFailure does not run and the "no DVR"
                // status stays.
                return@runCatching
            }
            // Only the first DVR is used when several are returned.
            val dvr = dvrs.first()
            val channels = app.live.loadChannels(dvr.id)
            // Channels are published before the guide loads, so the list can render while the
            // guide is fetched.
            _state.update { it.copy(loading = false, liveError = null, channels = channels, status = "Loading guide…", dvrId = dvr.id) }
            val guide = app.live.loadGuide(dvr.epgIdentifier, channels)
            // Subscriptions and the first recordings page load on a best-effort basis: if either
            // fails, the guide still shows, with an empty list or an empty page of size pageSize.
            val subscriptions = runCatching { app.live.loadSubscriptions() }.getOrDefault(emptyList())
            val recordingsPage = runCatching { app.live.loadRecordings(0, pageSize) }.getOrElse { PageResult(emptyList(), 0, pageSize, 0) }
            _state.update {
                it.copy(loading = false, liveError = null, channels = channels, guide = guide,
                    subscriptions = subscriptions, liveRecordings = recordingsPage.items, status = "${dvr.title} · ${channels.size} ch", dvrId = dvr.id,
                    liveRecordingsTotal = recordingsPage.totalSize, liveRecordingsExhausted = recordingsPage.exhausted, liveRecLoadingMore = false)
            }
        }.onFailure { error ->
            DiagLog.e("live", "loadLive", error)
            _state.update { it.copy(loading = false, liveError = Friendly.message(error), status = Friendly.message(error, "Live failed")) }
        }
    }
}
