package dev.alvato.tv.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.UiState
import kotlinx.coroutines.delay

const val CwMenuTestTag = "fgCwMenu"
const val CwRemoveLabel = "Remove from Continue Watching"
const val TopBarTestTag = "fgTopBar"

@Composable
fun HomeScreen(st: UiState, vm: AppViewModel) {
    // Collected here so the screen recomposes whenever the view model emits a new scroll target.
    val homeScrollTop by vm.homeScrollTop.collectAsState()
    val homeFocusTop by vm.homeFocusTop.collectAsState()
    // Binds the view model into plain callbacks.
    HomeScreen(
        st,
        onGo = { vm.go(it) },
        onOpen = { vm.openItem(it) },
        onRetryHome = { vm.retryHome() },
        onRefreshHome = { vm.refreshHome() },
        onLoadLibrary = { reloadLibrary(vm) },
        onLoadLive = { vm.loadLive() },
        onLoadMusic = { vm.loadMusic() },
        onDismissUpdate = { vm.dismissUpdatePrompt() },
        onInstallUpdate = { vm.startUpdateDownload() },
        onLoadMovies = { reloadMovies(vm) },
        onLoadShows = { reloadShows(vm) },
        onLibrary = { loadlibrarybykey(vm, it) },
        onHome = { onHomeReselect(st, vm) },
        focusTop = homeFocusTop,
        onFocusTopConsumed = { onHomeFocusTopConsumed(vm) },
        onTopFocus = { vm.noteHomeTopFocus(it) },
        scrollTopToken = homeScrollTop,
        onContextAction = { item, done -> removecontinuewatchingitem(vm, item, done) },
    )
}

// Waits a frame before each attempt to request focus; a failed attempt is retried
// after a short pause, up to the given number of attempts.
suspend fun requestFocusSoon(focusRequester: FocusRequester, attempts: Int = 12): Boolean {
    repeat(attempts) {
        withFrameNanos { }
        // requestFocus throws while the requester is unattached; any exception counts as not
        // granted and triggers a retry.
        val granted = runCatching {
            focusRequester.requestFocus()
            true
        }.getOrDefault(false)
        if (granted) return true
        delay(16)
    }
    // Zero or negative attempts return false without trying.
    return false
}
