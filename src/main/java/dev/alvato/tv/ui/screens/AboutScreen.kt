/*
 * Renders the About screen as a full-screen dark backdrop with an aurora overlay, the shared top
 * navigation bar, and one glass panel holding the app name, version, description, privacy note,
 * feedback line and two pill buttons. Every TopBar callback routes to a navigation or loading
 * method on AppViewModel, so the screen itself keeps no navigation state. Two remembered
 * FocusRequesters tie the top bar to the first pill button in both directions. The update check
 * runs in a coroutine scoped to this composable, and an update prompt appears below the buttons
 * whenever state.updateAvailable is non-null.
 */
package dev.alvato.tv.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text

import dev.alvato.tv.AppViewModel
import dev.alvato.tv.BuildConfig
import dev.alvato.tv.Dest
import dev.alvato.tv.UiState
import dev.alvato.tv.ui.TvSafe
import dev.alvato.tv.ui.components.AuroraOverlay
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.components.GlassPanel
import dev.alvato.tv.ui.theme.Type

import kotlinx.coroutines.launch

import dev.alvato.tv.update.UpdateChecker

/** Privacy note about anonymous install counting. */
internal const val INSTALL_PRIVACY_LINE =
    "This app counts anonymous installs so we can see how many devices use it. " +
    "A random ID stays on your device. We do not collect your name, email, " +
    "location, or IP address, and we do not sell data."

/**
 * Reads everything it shows from state and BuildConfig and sends every action to model; activeId
 * is forwarded unchanged to TopBar as activeKey and defaults to null.
 */
@Composable
fun AboutScreen(state: UiState, model: AppViewModel,
                activeId: String? = null) {
    val ctx: Context = LocalContext.current
    // Coroutines launched from this scope are cancelled when AboutScreen leaves the composition,
    // so an update check still running at that point is cancelled too.
    val scope = rememberCoroutineScope()
    // Both requesters are remembered so the same instances survive recomposition; the focus links
    // between the bar and the panel would break if they were recreated.
    val navFocus = remember { FocusRequester() }
    val aboutFocus = remember { FocusRequester() }
    Box(Modifier.fillMaxSize().background(Color(0xFF07061A))) {
        AuroraOverlay(true, modifier = Modifier.fillMaxSize())
        Column(Modifier.fillMaxSize()) {
            // Some callbacks share a target: onMovies and onMovieLibrary both call loadMovies, and
            // onAbout navigates to the About destination again.
            TopBar(
                state, activeKey = activeId,
                onHome = { model.goHome() }, onSearch = { model.openSearch("all") },
                onLive = { model.loadLive() }, onMusic = { model.loadMusic() },
                onMovies = { model.loadMovies() }, onSettings = { model.go(Dest.Settings) },
                onAbout = { model.go(Dest.About) }, onReport = { model.go(Dest.Report) },
                onMovieLibrary = { model.loadMovies() }, onShowLibrary = { model.loadShows() },
                onLibrary = { key -> model.loadLibrary(key) },
                navFocus = navFocus, downFocus = aboutFocus)
            // Horizontal padding comes from TvSafe.horizontal(), while vertical padding is fixed
            // at 24dp.
            Column(Modifier.fillMaxSize().padding(horizontal = TvSafe.horizontal(), vertical = 24.dp)) {
                GlassPanel(Modifier.fillMaxWidth()) {
                    Column(Modifier) {
                        Text("Fatal Glass", style = Type.title)
                        // Version name without the debug suffix, followed by the version code
                        Text("Shield TV · ${BuildConfig.VERSION_NAME.removeSuffix("-debug")} (${BuildConfig.VERSION_CODE})", style = Type.meta)
                        Spacer(Modifier.height(12.dp))
                        Text("Native Android TV (Kotlin · Compose TV · Media3). Frosted Glass design. Live TV = your tuner only. Fatal FM stays your dedicated music app; this app also plays Plex music.", style = Type.body)
                        Spacer(Modifier.height(10.dp))
                        Text(INSTALL_PRIVACY_LINE, style = Type.meta)
                        Spacer(Modifier.height(16.dp))
                        Text("Send ideas or report a bug: feedback@support.example", style = Type.body)
                        Spacer(Modifier.height(8.dp))
                        Row(Modifier, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // This pill carries aboutFocus, so it is the element TopBar receives
                            // as downFocus, and pressing right from it sends focus back to
                            // navFocus.
                            GlassFocusSurface(
                                onClick = {},
                                modifier = Modifier.focusRequester(aboutFocus)
                                    .focusProperties { right = navFocus },
                                cornerRadius = 999.dp,
                            ) { Text("Fatal Glass", style = Type.title) }
                            // This pill has no FocusRequester of its own, so it is reached only by
                            // ordinary directional focus from the first pill.
                            GlassFocusSurface(
                                onClick = {
                                    // Failures of the update check are ignored
                                    scope.launch {
                                        // A new UpdateChecker is built on every press, so nothing
                                        // from an earlier check is carried over. A newer build is
                                        // offered in the prompt below.
                                        checkForUpdates(ctx, model)
                                    }
                                },
                                cornerRadius = 999.dp,
                            ) { Text("Check for Updates", style = Type.body) }
                        }
                        // Shown while a newer build is offered: Update now downloads it with its
                        // progress, Later dismisses this version.
                        state.updateAvailable?.let {
                            // The spacer sits inside the let block, so no gap is added when no
                            // update is offered.
                            Spacer(Modifier.height(16.dp))
                            // Passes the offered version name, the current download progress, then
                            // the start-download and dismiss callbacks, in that positional order.
                            UpdateAvailablePrompt(it.versionName, state.updateProgress, { model.startUpdateDownload() }, { model.dismissUpdatePrompt() })
                        }
                    }
                }
            }
        }
    }
}
