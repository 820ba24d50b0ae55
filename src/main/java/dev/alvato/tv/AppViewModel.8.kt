package dev.alvato.tv

import dev.alvato.tv.data.Friendly
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

class AppViewModel : ViewModel() {

    private val app = AlvaToApp.get()

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state

    /** In-app back history of destinations. */
    private val navStack = ArrayDeque<Dest>()

    /** One-shot request to move focus to the top of Home; cleared once consumed. */
    private val _homeFocusTop = MutableStateFlow(false)
    val homeFocusTop: StateFlow<Boolean> = _homeFocusTop

    private val _homeScrollTop = MutableStateFlow<Int?>(null)
    val homeScrollTop: StateFlow<Int?> = _homeScrollTop

    /** Pending library jump; cleared once consumed. */
    private val _libraryJump = MutableStateFlow<LibraryJump?>(null)
    val libraryJump: StateFlow<LibraryJump?> = _libraryJump

    /** One-shot request for the Music screen to focus play; cleared once consumed. */
    private val _musicFocusPlay = MutableStateFlow(false)
    val musicFocusPlay: StateFlow<Boolean> = _musicFocusPlay

    /** One-shot request for Search to start voice capture; cleared once consumed. */
    private val _searchLaunchVoice = MutableStateFlow(false)
    val searchLaunchVoice: StateFlow<Boolean> = _searchLaunchVoice

    fun enterDemo() {
        // `homeLoading` is set before `loadDemoHome` runs, so Home starts in its loading state.
        _state.update {
            it.copy(
                demoMode = true,
                loggedIn = true,
                username = "Demo",
                serverUrl = "Demo",
                dest = Dest.Home,
                connecting = false,
                homeLoading = true,
                error = null,
            )
        }
        loadDemoHome()
        maybeAutoCheckUpdate()
    }

    // ---- navigation ----

    fun go(dest: Dest) = navigate(dest, push = true)

    fun goHome() {
        // Clearing history first means back from Home has nowhere to go.
        navStack.clear()
        navigate(Dest.Home, push = false)
        refreshHome()
    }

    /**
     * Resetting to null lets a later jump be noticed, since StateFlow does not re-emit a value
     * equal to its current one.
     */
    fun consumeLibraryJump() { _libraryJump.value = null }

    fun consumeMusicFocusPlay() { _musicFocusPlay.value = false }

    fun consumeSearchLaunchVoice() { _searchLaunchVoice.value = false }

    fun consumeHomeFocusTop() { _homeFocusTop.value = false }

    // ---- live subscriptions ----

    /** Cancels a live subscription, then reloads the list; failures are reported in the same status message. */
    fun cancelLiveSub(id: String) = viewModelScope.launch {
        runCatching {
            // Cancel runs before the reload, so the reloaded list reflects it; if cancelling
            // throws, the reload is skipped and only the error message is set.
            app.live.cancelSubscription(id)
            _state.update {
                it.copy(
                    liveSubscriptions = app.live.loadSubscriptions(),
                    liveSubMessage = "Cancelled",
                )
            }
        }.onFailure { e ->
            _state.update { it.copy(liveSubMessage = Friendly.message(e)) }
        }
    }

    // ---- one-shot state ----

    fun clearUpdateProgress() {
        _state.update { it.copy(updateProgress = null) }
    }

    fun consumeDeepPlay() {
        // Returns the same state when `deepPlayId` is already null, so the update changes nothing.
        _state.update { if (it.deepPlayId != null) it.copy(deepPlayId = null) else it }
    }

    fun consumeFocusTrackId() {
        _state.update { it.copy(focusTrackId = null) }
    }

    /** Remembers the offered version as dismissed (if it has a name) and hides the prompt. */
    fun dismissUpdatePrompt() = viewModelScope.launch {
        // Read the offered version before the update below clears `updateAvailable`, otherwise the
        // name would already be null.
        val versionName = _state.value.updateAvailable?.versionName
        // A null or blank name is never stored as dismissed, but the prompt is still hidden below.
        if (!versionName.isNullOrBlank()) {
            prefs.setDismissedUpdateVersion(versionName)
        }
        _state.update { it.copy(updateAvailable = null, updateProgress = null) }
    }
}
