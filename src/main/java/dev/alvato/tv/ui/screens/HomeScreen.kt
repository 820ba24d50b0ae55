package dev.alvato.tv.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.UiState

const val CwMenuTestTag = "fgCwMenu"
const val CwRemoveLabel = "Remove from Continue Watching"
const val TopBarTestTag = "fgTopBar"

/**
 * Defaults to a no-op, so reading it where nothing provides a value does nothing instead of
 * failing.
 */
private val LocalNavDown = staticCompositionLocalOf<() -> Unit> { {} }

@Composable
fun HomeScreen(st: UiState, vm: AppViewModel) {
    // Collected here so the screen recomposes whenever the view model emits a new focus or scroll
    // target.
    val homeFocusTop by vm.homeFocusTop.collectAsState()
    val homeScrollTop by vm.homeScrollTop.collectAsState()
    // Binds the view model into plain callbacks. Opening the hero does nothing while st.hero is
    // null.
    HomeScreen(
        state = st,
        onCardSelect = vm::go,
        onItemOpen = vm::openItem,
        onTopFocus = vm::noteHomeTopFocus,
        onRetry = { vm.retryHome() },
        onLoad = { vm.loadHome() },
        onRefresh = { vm.refreshHome() },
        onLiveLoad = { vm.loadLive() },
        onMusicLoad = { vm.loadMusic() },
        onUpdateDismiss = { vm.dismissUpdatePrompt() },
        onUpdateStart = { vm.startUpdateDownload() },
        onSettings = { vm.loadSettings() },
        onNowPlaying = { vm.openNowPlaying() },
        onNavigate = { vm.navigateTo(it) },
        onHeroOpen = { st.hero?.let { vm.openItem(it) } },
        historyRemoveSlot = -1,
        focusTop = homeFocusTop,
        onOpenNotifications = { vm.loadNotifications() },
        scrollTopIndex = homeScrollTop,
        onRemoveWatchProgress = { item, index -> vm.removeWatchProgress(item, index) },
    )
}
