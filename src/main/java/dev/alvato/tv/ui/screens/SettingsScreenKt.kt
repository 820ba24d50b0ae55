package dev.alvato.tv.ui.screens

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.Dest
import dev.alvato.tv.AlvaToApp
import dev.alvato.tv.UiState
import dev.alvato.tv.ui.LocalScreenArea
import dev.alvato.tv.ui.TvSafe
import dev.alvato.tv.ui.components.AuroraOverlay
import dev.alvato.tv.ui.components.FrostedPanel
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.theme.Type
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(st: UiState, vm: AppViewModel) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // This cast throws ClassCastException if the application object is not a AlvaToApp, for
    // example in a preview host.
    val app = context.applicationContext as AlvaToApp
    // Keyed on Unit, this runs once each time the screen enters composition, not on recomposition.
    // It refreshes the rows that st.homeRows lists below.
    LaunchedEffect(Unit) { vm.loadHomeEditor() }
    SettingsScreen(
        st = st,
        onSignOut = vm::signOut,
        onMoveHomeRow = vm::moveHomeRow,
        onToggleHomeRow = vm::toggleHomeHidden,
        screenAreaLabel = TvSafe.label(LocalScreenArea.current),
        versionLabel = "Fatal Glass TV ${"1.0.2".removeSuffix("-debug")}",
        onGo = { d -> if (d == Dest.Customize) vm.openCustomize() else vm.go(d) },
        onCheckUpdates = { scope.launch { checkForUpdates(context) } },
        onDonate = {},
        onToggleCw = { vm.setHomeCw(!st.homeCw) },
        onCycleScreenArea = { scope.launch { app.cycleScreenArea() } },
        onClearImageCache = { scope.launch { app.clearImageCache() } },
        onToggleLyricsStyle = { vm.toggleLyricsStyle() },
        onResetHomeLayout = { scope.launch { app.resetHomeLayout() } },
        onHome = { vm.goHome() },
        onSearch = { vm.go(Dest.Search) },
        onLive = { vm.loadLive() },
        onMusic = { vm.loadMusic() },
        onMovies = { vm.loadMovies() },
        onSettings = { vm.go(Dest.Settings) },
        onAbout = { vm.go(Dest.About) },
        onReport = { vm.go(Dest.Report) },
        onMovieLibrary = { vm.loadMovies() },
        onShowLibrary = { vm.loadShows() },
        onLibrary = { key -> vm.loadLibrary(key) },
    )
}

/**
 * This stateless overload takes every action as a lambda. The defaults let callers that lack a
 * view model render it with only st and the four required callbacks.
 */
@Composable
fun SettingsScreen(
    st: UiState,
    onGo: (Dest) -> Unit,
    onCheckUpdates: () -> Unit = {},
    onDonate: () -> Unit = {},
    onSignOut: () -> Unit,
    onMoveHomeRow: (String, Int) -> Unit,
    onToggleHomeRow: (String) -> Unit,
    onToggleCw: () -> Unit,
    onCycleScreenArea: () -> Unit = {},
    onClearImageCache: () -> Unit = {},
    onToggleLyricsStyle: () -> Unit = {},
    onResetHomeLayout: () -> Unit = {},
    screenAreaLabel: String = "Standard",
    onHome: () -> Unit = {},
    onSearch: () -> Unit = {},
    onLive: () -> Unit = {},
    onMusic: () -> Unit = {},
    onMovies: () -> Unit = {},
    onSettings: () -> Unit = {},
    onAbout: () -> Unit = {},
    onReport: () -> Unit = {},
    onMovieLibrary: (() -> Unit)? = null,
    onShowLibrary: (() -> Unit)? = null,
    onLibrary: ((String) -> Unit)? = null,
    subtitle: String? = null,
    animate: Boolean = false,
    versionLabel: String = "Fatal Glass TV ${"1.0.2".removeSuffix("-debug")}",
) {
    val navFocus = remember { FocusRequester() }
    // Sized to match link(0) through link(8). A new chained item needs a larger count, or chain[i]
    // throws IndexOutOfBoundsException.
    val chain = remember { List(9) { FocusRequester() } }

    // Links focusable item i into a vertical chain; the first item moves up to the top bar.
    fun link(i: Int): Modifier = Modifier
        .focusRequester(chain[i])
        .focusProperties {
            // The top bar gets chain[0] as its downFocus, so up from the first item and down from
            // the bar form one two-way link.
            up = if (i != 0) chain[i - 1] else navFocus
            // The last item sets no down target, so pressing down there falls back to Compose's
            // default focus search.
            if (i < chain.lastIndex) down = chain[i + 1]
        }

    Box(Modifier.fillMaxSize().background(Color(0xFF07061A))) {
        // Drawn before the content Column so the aurora sits behind it.
        AuroraOverlay(animate, 0.95f, Modifier.fillMaxSize())
        Column(Modifier.fillMaxSize()) {
            TopBar(
                state = st,
                activeKey = subtitle,
                onHome = onHome,
                onSearch = onSearch,
                onLive = onLive,
                onMusic = onMusic,
                onMovies = onMovieLibrary ?: onMovies,
                onSettings = onSettings,
                onAbout = onAbout,
                onReport = onReport,
                onMovieLibrary = onMovieLibrary ?: onMovies,
                onShowLibrary = onShowLibrary ?: onMovies,
                onLibrary = onLibrary,
                navFocus = navFocus,
                downFocus = chain[0],
            )
            // Only this inner column scrolls, so the top bar stays fixed. The start, end and
            // bottom insets come from TvSafe; the top stays at 12.dp because the bar already
            // occupies that edge.
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(
                        start = TvSafe.horizontal(),
                        top = 12.dp,
                        end = TvSafe.horizontal(),
                        bottom = TvSafe.vertical(),
                    ),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Text("Settings", style = Type.title)
                FrostedPanel(Modifier.fillMaxWidth(), 18.dp) {
                    Column(Modifier.padding(22.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text("Home screen", style = Type.section)
                        GlassFocusSurface(onToggleCw, link(0), 12.dp) {
                            // The label follows st.homeCw, so it changes only after the state
                            // updates.
                            Text(if (st.homeCw) "Continue Watching: On" else "Continue Watching: Off", style = Type.body)
                        }
                        st.homeRows.forEach { row ->
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(row.title, style = Type.body, modifier = Modifier.weight(1f))
                                // The row buttons take a plain Modifier, so they sit outside the
                                // chain and are reached by default directional search. The -1/+1
                                // is a position delta; what happens at the list ends is left to
                                // onMoveHomeRow.
                                GlassFocusSurface({ onMoveHomeRow(row.key, -1) }, Modifier, 12.dp) { Text("Up") }
                                GlassFocusSurface({ onMoveHomeRow(row.key, 1) }, Modifier, 12.dp) { Text("Down") }
                                GlassFocusSurface({ onToggleHomeRow(row.key) }, Modifier, 12.dp) {
                                    Text(if (row.hidden) "Show" else "Hide")
                                }
                            }
                        }
                    }
                }
                FrostedPanel(Modifier.fillMaxWidth(), 18.dp) {
                    Column(Modifier.padding(22.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text("Display & playback", style = Type.section)
                        GlassFocusSurface(onCycleScreenArea, link(1), 12.dp) { Text("Screen area: $screenAreaLabel") }
                        GlassFocusSurface(onClearImageCache, link(2), 12.dp) { Text("Clear image cache") }
                        GlassFocusSurface(onToggleLyricsStyle, link(3), 12.dp) { Text("Lyrics style") }
                        GlassFocusSurface(onResetHomeLayout, Modifier, 12.dp) { Text("Reset Home layout") }
                    }
                }
                FrostedPanel(Modifier.fillMaxWidth(), 18.dp) {
                    Box(Modifier.fillMaxWidth().padding(22.dp), contentAlignment = Alignment.CenterStart) {
                        GlassFocusSurface({ onGo(Dest.Customize) }, link(4), 12.dp) { Text("Customize Home") }
                    }
                }
                FrostedPanel(Modifier.fillMaxWidth(), 18.dp) {
                    Box(Modifier.fillMaxWidth().padding(22.dp), contentAlignment = Alignment.CenterStart) {
                        GlassFocusSurface({ onGo(Dest.Report) }, link(5), 12.dp) { Text("Report a problem") }
                    }
                }
                FrostedPanel(Modifier.fillMaxWidth(), 18.dp) {
                    Box(
                        Modifier.fillMaxWidth().padding(horizontal = 22.dp, vertical = 16.dp),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        GlassFocusSurface(onSignOut, link(6), 12.dp) { Text("Sign out") }
                    }
                }
                Text("About", style = Type.title)
                FrostedPanel(Modifier.fillMaxWidth(), 18.dp) {
                    Column(Modifier.padding(22.dp)) {
                        Text(versionLabel, style = Type.section)
                        Spacer(Modifier.height(8.dp))
                        Text("Send ideas or report a bug: feedback@support.example", style = Type.body)
                        Spacer(Modifier.height(12.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            GlassFocusSurface(onCheckUpdates, link(7), 999.dp) { Text("Check for updates") }
                            GlassFocusSurface(onDonate, link(8), 999.dp) { Text("Donate") }
                        }
                    }
                }
                // Shown only while st.demoMode is true.
                if (st.demoMode) Text("Demo mode \u2014 connect Plex for live libraries.", style = Type.meta)
                // Nothing is drawn when st.status is null.
                st.status?.let { Text(it, style = Type.meta) }
            }
        }
    }
}
