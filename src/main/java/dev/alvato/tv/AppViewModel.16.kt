package dev.alvato.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import dev.alvato.tv.diag.DiagLog
import dev.alvato.tv.ui.DpadPolicy
import dev.alvato.tv.update.UpdateChecker
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(private val app: AlvaToApp) : ViewModel() {
    private var homeTopHasFocus: Boolean = false

    @Volatile
    private var updateCheckRunning: Boolean = false
    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()
    private val navStack = ArrayDeque<Dest>()
    private var libraryLevel: DpadPolicy.LibraryLevel = DpadPolicy.LibraryLevel.Grid

    companion object {
        fun factory(app: AlvaToApp): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = AppViewModel(app) as T
        }
    }

    // Runs at most one automatic update check at a time; failures are only logged.
    fun maybeAutoCheckUpdate() {
        if (updateCheckRunning) return
        // The flag is set before launching, so a second call made before this coroutine runs
        // returns at once.
        updateCheckRunning = true
        viewModelScope.launch {
            try {
                runCatching {
                    val now = System.currentTimeMillis()
                    val beta = UpdateChecker.followsBetaChannel("1.0.2")
                    val st = _state.value
                    if (!UpdateChecker.shouldAutoCheck(
                            now, prefs.lastUpdateCheckMs(), beta,
                            st.updateAvailable != null, st.updateProgress != null,
                        )
                    ) return@launch
                    val manifest = UpdateChecker(app).findUpdate()
                    if (manifest == null) {
                        prefs.setLastUpdateCheckMs(now)
                        return@launch
                    }
                    // The time is recorded whether or not an update was found, but not when
                    // findUpdate throws, so a failed check counts as not yet done.
                    prefs.setLastUpdateCheckMs(now)
                    if (!UpdateChecker.shouldPrompt(manifest.versionName, prefs.dismissedUpdateVersion())) {
                        return@launch
                    }
                    // Re-checks inside update so an offer or download that appeared meanwhile is
                    // not replaced.
                    _state.update { s ->
                        if (s.updateAvailable == null && s.updateProgress == null) {
                            s.copy(
                                updateAvailable = UpdateOffer(manifest.versionCode, manifest.versionName, manifest.apkUrl),
                                updateProgress = null,
                            )
                        } else s
                    }
                }.exceptionOrNull()?.let { DiagLog.w("update", "auto-check: " + it.message) }
            } finally {
                // Runs even when the check returns early or throws, so a later call can start a
                // new check.
                updateCheckRunning = false
            }
        }
    }

    // Swaps the row with the given key with its neighbour in direction [dir] and persists the order.
    fun moveHomeRow(key: String, dir: Int): Job = viewModelScope.launch {
        val order = _state.value.homeOrder.map { it.first }.toMutableList()
        val from = order.indexOf(key)
        // E.g. order [a, b, c], key "c", dir -1: from 2, to 1, giving [a, c, b]. An unknown key or
        // a move past either end changes nothing.
        val to = dir + from
        if (from >= 0 && to >= 0 && to < order.size) {
            val moved = order[to]
            order[to] = order[from]
            order[from] = moved
            val labels = _state.value.homeOrder.toMap()
            // Rows without a known label use their key as the label.
            _state.update { s -> s.copy(homeOrder = order.map { id -> id to (labels[id] ?: id) }) }
            prefs.setHomeOrder(order, _state.value.homeHidden, _state.value.homeCw)
        }
    }

    internal fun musicStatusFor(st: UiState, detail: String?): String? {
        if (st.musicError != null) return null
        if (!st.musicLoadedTabs.contains(st.musicTab)) return "Loading music\u2026"
        val count = if (st.musicTab == "artists") {
            // The larger of the reported total and the loaded count, e.g. 1234 in an English
            // locale gives "1,234 artists".
            val max = maxOf(st.musicTotal ?: 0, st.musicArtists.size)
            if (max > 0) "%,d ".plus(if (max == 1) "artist" else "artists").format(max) else null
        } else null
        val line = listOfNotNull(if (detail == null || detail.isBlank()) null else detail, count)
            .joinToString("  \u00b7  ")
        return if (!line.isBlank()) line else null
    }

    fun navigate(dest: Dest, push: Boolean, clearDetail: Boolean) {
        val current = _state.value.dest
        // Leaving SignIn or staying on the same screen records no back entry, and the same screen
        // is never pushed twice in a row.
        if (push && current != dest && current != Dest.SignIn) {
            if (navStack.isEmpty() || navStack.last() != current) {
                navStack.addLast(current)
            }
            // Only the newest 12 entries are kept; the oldest are dropped first.
            while (navStack.size > 12) {
                navStack.removeFirst()
            }
        }
        DiagLog.setScreen(dest.name)
        // Leaving Library and Music resets their level to Grid.
        if (dest != Dest.Library && dest != Dest.Music) {
            libraryLevel = DpadPolicy.LibraryLevel.Grid
        }
        _state.update { s ->
            var next = s.copy(dest = dest, error = s.error)
            if (clearDetail || dest == Dest.Home) {
                next = next.copy(detail = if (dest != Dest.Home && !clearDetail) next.detail else null)
            }
            // Going Home also drops the loaded seasons and episodes.
            if (dest == Dest.Home) {
                next = next.copy(detail = null, detailSeasons = emptyList(), detailEpisodes = emptyList())
            }
            next
        }
    }

    fun noteHomeTopFocus(homeTopHasFocus: Boolean) {
        this.homeTopHasFocus = homeTopHasFocus
    }

    fun noteLibraryFocus(id: String, index: Int) {
        if (_state.value.libraryFocusId == id && _state.value.libraryScrollIndex == index) return
        _state.update { it.copy(libraryFocusId = id, libraryScrollIndex = index) }
    }
}
