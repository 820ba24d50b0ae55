package dev.alvato.tv.ui

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.Dest
import dev.alvato.tv.music.MusicPlaybackService
import dev.alvato.tv.ui.components.LocalAuroraPaused
import dev.alvato.tv.ui.screens.AlbumScreen
import dev.alvato.tv.ui.screens.ArtistScreen
import dev.alvato.tv.ui.screens.DetailScreen
import dev.alvato.tv.ui.screens.MusicScreen
import dev.alvato.tv.ui.screens.HomeScreen
import dev.alvato.tv.ui.screens.LibraryScreen
import dev.alvato.tv.ui.screens.SearchScreen
import dev.alvato.tv.ui.screens.LiveScreen
import dev.alvato.tv.ui.screens.AboutScreen
import dev.alvato.tv.ui.screens.CustomizeScreen
import dev.alvato.tv.ui.screens.ReportScreen
import dev.alvato.tv.ui.screens.SettingsScreen
import dev.alvato.tv.ui.screens.SignInScreen
import dev.alvato.tv.ui.theme.FgBg
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The app's root: the screen for the current destination, the composition locals the screens
 * read, the OS hand-offs MainActivity leaves in AlvaToApp, Back with the exit dialog, and the
 * mini player over everything while music plays.
 */
@Composable
fun AlvaToRoot(vm: AppViewModel) {
    val app = vm.app
    val st by vm.state.collectAsState()
    val context = LocalContext.current
    val exitShown = remember { mutableStateOf(false) }
    val areaName by remember { app.prefs.screenAreaFlow() }.collectAsState(null)
    val lifecycle by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    val service = app.musicService.get()
    val np by (service?.nowPlaying ?: remember { MutableStateFlow(MusicPlaybackService.NowPlaying()) }).collectAsState()

    // MENU/INFO, the search key, search intents and play links wait in AlvaToApp's slots; they are
    // taken once the session is known, and (but for the report) only when signed in.
    LaunchedEffect(st.ready, st.signedIn) {
        if (!st.ready) return@LaunchedEffect
        while (true) {
            takePending(vm, st.signedIn)
            delay(100)
        }
    }
    BackHandler { if (!vm.onBackPressed()) exitShown.value = true }

    // The pill shows while a track is loaded, except on Now Playing itself.
    val track = np.track?.takeUnless { st.dest == Dest.Music && st.musicTab == "np" }
        ?.let { MiniTrack(it.title, it.showTitle, it.thumb, np.playing, it.artistThumb, it.id) }
    CompositionLocalProvider(
        LocalArt provides remember { DefaultArtResolver(app.plex) },
        LocalScreenArea provides TvSafe.fromName(areaName),
        LocalAuroraPaused provides !lifecycle.isAtLeast(Lifecycle.State.RESUMED),
    ) {
        MiniPlayerHost(track, onOpen = vm::openNowPlaying, onToggle = { service?.toggle() }, onStop = vm::stopMusic) {
            Box(Modifier.fillMaxSize().background(FgBg)) {
                when (st.dest) {
                    // Until the saved session is read, nothing is shown, so no PIN is asked for.
                    Dest.SignIn -> if (st.ready) SignInScreen(st, vm::startPin, vm::enterDemo)
                    Dest.Live -> LiveScreen(st, vm)
                    Dest.Settings -> SettingsScreen(st, vm)
                    Dest.Customize -> CustomizeScreen(st, vm)
                    Dest.About -> AboutScreen(st, vm)
                    Dest.Report -> ReportScreen(st, vm)
                    Dest.Detail -> DetailScreen(st, vm)
                    Dest.Music -> MusicScreen(st, vm)
                    Dest.Artist -> ArtistScreen(st, vm)
                    Dest.Album -> AlbumScreen(st, vm)
                    Dest.Home -> HomeScreen(st, vm)
                    Dest.Library -> LibraryScreen(st, vm)
                    Dest.Search -> SearchScreen(st, vm)
                    else -> Unit
                }
            }
        }
        if (exitShown.value) {
            ExitDialog(onExit = { (context as? Activity)?.finish() }, onCancel = { exitShown.value = false })
        }
    }
}

/** Opens what MainActivity handed over: the report, Search with a query, or a play link. */
private fun takePending(vm: AppViewModel, signedIn: Boolean) {
    val app = vm.app
    val dest = app.pendingDest.get() ?: return
    if (!signedIn && dest != Dest.Report) return
    if (!app.pendingDest.compareAndSet(dest, null)) return
    when (dest) {
        Dest.Search -> vm.openSearch(vm.state.value.searchScope, app.pendingSearchQuery.getAndSet(null).orEmpty())
        Dest.Detail -> app.pendingPlay.getAndSet(null)?.let { vm.openDeepLink(it.ratingKey, it.play) }
        else -> vm.go(dest)
    }
}
