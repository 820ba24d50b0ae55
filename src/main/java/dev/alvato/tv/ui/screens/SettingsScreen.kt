/*
 * Renders the TV settings screen in two layers: a stateful SettingsScreen that reads the
 * application object and AppViewModel and turns each user action into a view-model call or a
 * coroutine, and a stateless overload that lays out the panels from UiState and callbacks alone.
 * Focus runs through one shared list of nine FocusRequesters: link gives each focusable its up and
 * down neighbours, the top bar's navFocus sits above slot 0, and the same list is handed to both
 * panels. Preference changes for quality, screen area and autoplay run in a coroutine scope tied
 * to the composition.
 */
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
import android.content.Context
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.BuildConfig
import dev.alvato.tv.Dest
import dev.alvato.tv.AlvaToApp
import dev.alvato.tv.UiState
import dev.alvato.tv.data.QualityPresets
import dev.alvato.tv.ui.LocalScreenArea
import dev.alvato.tv.ui.TvSafe
import dev.alvato.tv.ui.components.AuroraOverlay
import dev.alvato.tv.ui.components.FrostedPanel
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.theme.Type
import dev.alvato.tv.update.UpdateChecker
import kotlinx.coroutines.launch

/**
 * Adapter overload that binds the view model's methods and app preferences to the stateless
 * SettingsScreen below, so the layout itself never touches AppViewModel.
 */
@Composable
fun SettingsScreen(st: UiState, vm: AppViewModel) {
    // Coroutines launched from this scope are cancelled when the screen leaves composition, so a
    // preference write or update check started here stops if the user navigates away first.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // This cast throws ClassCastException if the application object is not a AlvaToApp, for
    // example in a preview host.
    val app = context.applicationContext as AlvaToApp
    // Keyed on Unit, this runs once each time the screen enters composition, not on recomposition.
    // It refreshes the rows that st.homeOrder lists below.
    LaunchedEffect(Unit) { vm.loadHomeEditor() }
    // onToggleCw captures st.homeCw from this composition and writes its negation; onGo sends
    // Dest.Customize to vm.openCustomize and every other destination to vm.go. A version name
    // ending in -debug is shown without that suffix.
    SettingsScreen(
        st = st,
        onSignOut = vm::signOut,
        onMoveHomeRow = vm::moveHomeRow,
        onToggleHomeRow = vm::toggleHomeHidden,
        screenAreaLabel = TvSafe.label(LocalScreenArea.current),
        versionLabel = "Fatal Glass TV ${BuildConfig.VERSION_NAME.removeSuffix("-debug")}",
        onGo = { d -> if (d == Dest.Customize) vm.openCustomize() else vm.go(d) },
        onCheckUpdates = { scope.launch { checkForUpdates(context, vm) } },
        onInstallUpdate = { vm.startUpdateDownload() },
        onDismissUpdate = { vm.dismissUpdatePrompt() },
        onDonate = {},
        onToggleCw = { vm.setHomeCw(!st.homeCw) },
        onCycleScreenArea = { scope.launch { cycleScreenArea(app) } },
        onCycleQuality = { scope.launch { cycleQuality(app) } },
        onToggleLyricsStyle = { vm.toggleLyricsStyle() },
        onToggleAutoplay = { scope.launch { toggleAutoplayNext(app) } },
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

/** The manual update check (Settings, About); a newer build is offered in the prompt, failures are ignored. */
internal suspend fun checkForUpdates(context: Context, vm: AppViewModel) {
    // A new UpdateChecker is built for each call, so no checker state carries over between manual
    // checks, and whatever runCatching returns is dropped.
    runCatching { UpdateChecker(context).checkAndPrompt(vm::offerUpdate) }
}

/**
 * Cycle to the next preferred playback quality. Wraps around the
 * end of [QualityPresets.all].
 */
private suspend fun cycleQuality(app: AlvaToApp) {
    val all = QualityPresets.all
    // The id comes from app.prefs, and setPlayQualityId later writes the next id back, so each
    // call advances exactly one step from the stored value.
    val cur = app.prefs.playQualityId()
    // indexOfFirst returns -1 when the stored id matches no preset; coercing that to 0 makes the
    // next pick index 1 rather than index 0. QualityPresets.all must not be empty, because the
    // modulo below would divide by zero.
    val idx = all.indexOfFirst { it.id == cur }.coerceAtLeast(0)
    // With six presets, index 5 wraps to 0.
    val next = all[(idx + 1) % all.size]
    app.prefs.setPlayQualityId(next.id)
}

/**
 * Links focusable item i of [chain] into a vertical chain; the first item moves up to the top
 * bar's [navFocus].
 */
internal fun link(chain: List<FocusRequester>, navFocus: FocusRequester, i: Int): Modifier = Modifier
    .focusRequester(chain[i])
    .focusProperties {
        // With nine requesters, i = 0 moves up to navFocus and i = 8 moves up to chain[7].
        up = if (i != 0) chain[i - 1] else navFocus
        // The last item gets no explicit down target, so pressing down there falls back to the
        // default focus search.
        if (i < chain.lastIndex) down = chain[i + 1]
    }

/**
 * Stateless layout: every action arrives as a callback, so the screen can be composed with default
 * no-op handlers and a fixed UiState.
 */
@Composable
fun SettingsScreen(
    st: UiState,
    onGo: (Dest) -> Unit,
    onCheckUpdates: () -> Unit = {},
    onInstallUpdate: () -> Unit = {},
    onDismissUpdate: () -> Unit = {},
    onDonate: () -> Unit = {},
    onSignOut: () -> Unit,
    onMoveHomeRow: (String, Int) -> Unit,
    onToggleHomeRow: (String) -> Unit,
    onToggleCw: () -> Unit,
    onCycleScreenArea: () -> Unit = {},
    onCycleQuality: () -> Unit = {},
    onToggleLyricsStyle: () -> Unit = {},
    onToggleAutoplay: () -> Unit = {},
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
    versionLabel: String = "Fatal Glass TV ${BuildConfig.VERSION_NAME.removeSuffix("-debug")}",
) {
    // navFocus is passed to TopBar as well, so moving up from slot 0 lands in the top bar, and
    // TopBar's downFocus of chain[0] leads back into this list.
    val navFocus = remember { FocusRequester() }
    // All nine slots must exist before link runs: this function uses slots 4 through 8 directly,
    // and the lower slots are reached through the chain that HomeLayoutPanel and
    // SettingsPlaybackPanel receive. Asking link for an index of 9 or higher throws
    // IndexOutOfBoundsException.
    val chain = remember { List(9) { FocusRequester() } }

    // This local overload shadows the top-level link and fixes chain and navFocus, so each call
    // site passes only its slot index.
    fun link(i: Int): Modifier = link(chain, navFocus, i)

    Box(Modifier.fillMaxSize().background(Color(0xFF07061A))) {
        // The overlay stays paused unless animate is true, and animate defaults to false.
        AuroraOverlay(paused = !animate, 0.95f, Modifier.fillMaxSize())
        Column(Modifier.fillMaxSize()) {
            // If onMovieLibrary or onShowLibrary is null, TopBar gets onMovies for those actions,
            // so its movie and show entries still respond.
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
            // verticalScroll comes before padding, so the TV-safe insets scroll with the content
            // instead of staying fixed at the edges.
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
                    // The Continue Watching toggle takes chain slot 0; the rows come from
                    // st.homeOrder and st.homeHidden.
                    this@Column.HomeLayoutPanel(onToggleCw, st, chain, navFocus, onMoveHomeRow, onToggleHomeRow)
                }
                FrostedPanel(Modifier.fillMaxWidth(), 18.dp) {
                    // Both chain and navFocus are passed in, so the playback controls join the
                    // same up and down sequence as the buttons below.
                    SettingsPlaybackPanel(
                        onCycleScreenArea, onCycleQuality, onToggleAutoplay, onToggleLyricsStyle,
                        st, screenAreaLabel, chain, navFocus,
                    )
                }
                FrostedPanel(Modifier.fillMaxWidth(), 18.dp) {
                    Box(Modifier.fillMaxWidth().padding(22.dp), contentAlignment = Alignment.CenterStart) {
                        // Slot 4; through the stateful overload this reaches vm.openCustomize
                        // rather than vm.go.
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
                        // Slot 6 calls the sign-out callback directly, with no confirmation step
                        // inside this function.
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
                            // Slots 7 and 8 share a Row, but link only sets up and down between
                            // them; left and right use the default focus search.
                            GlassFocusSurface(onCheckUpdates, link(7), 999.dp) { Text("Check for updates") }
                            // The button's label is BuildConfig.DONATE_URL.
                            GlassFocusSurface(onDonate, link(8), 999.dp) { Text(BuildConfig.DONATE_URL) }
                        }
                        // Shown while a newer build is offered, with its download progress.
                        st.updateAvailable?.let {
                            Spacer(Modifier.height(12.dp))
                            // The prompt gets the offered build's versionName and
                            // st.updateProgress, so it recomposes as progress changes in UiState.
                            UpdateAvailablePrompt(it.versionName, st.updateProgress, onInstallUpdate, onDismissUpdate)
                        }
                    }
                }
                // This line appears only when st.demoMode is true.
                if (st.demoMode) Text("Demo mode \u2014 connect Plex for live libraries.", style = Type.meta)
                // A non-null st.status is shown as a plain meta line at the end of the scrolling
                // column.
                st.status?.let { Text(it, style = Type.meta) }
            }
        }
    }
}
