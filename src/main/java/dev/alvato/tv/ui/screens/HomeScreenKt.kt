@file:JvmName("HomeScreenKt")

package dev.alvato.tv.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.runtime.Composable
import kotlinx.coroutines.delay
import androidx.compose.ui.draw.alpha
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.Dest
import dev.alvato.tv.UiState
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.data.PlexSection
import dev.alvato.tv.ui.MiniPlayerLink
import dev.alvato.tv.ui.PosterBadge
import dev.alvato.tv.ui.ShowRules
import dev.alvato.tv.ui.components.FgWatchedCheck
import dev.alvato.tv.ui.components.FrostedPanel
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.theme.FgMut
import dev.alvato.tv.ui.theme.FgPill
import dev.alvato.tv.ui.theme.FgPillTxt
import dev.alvato.tv.ui.theme.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

val LocalNavDown = compositionLocalOf<FocusRequester?> { null }

@Composable
fun NavEntry(
    icon: ImageVector,
    label: String?,
    active: Boolean,
    bitmap: Bitmap? = null,
    onClick: () -> Unit,
    focusRequester: FocusRequester? = null,
    onFocus: (() -> Unit)? = null
) {
    var focused by remember { mutableStateOf(false) }
    // When no LocalNavDown is provided, down navigation keeps the default focus search instead of
    // being overridden.
    val navDown = LocalNavDown.current
    var m: Modifier = Modifier
    if (focusRequester != null) m = m.focusRequester(focusRequester)
    val focusModifier = m.focusProperties {
        if (navDown != null) down = navDown
    }
    GlassFocusSurface(
        onClick,
        focusModifier,
        999.dp,
        { f ->
            focused = f
            // onFocus fires only on gaining focus, not on losing it, so it can run again each time
            // focus returns.
            if (f && onFocus != null) onFocus()
        },
    ) {
        // A 999.dp corner radius exceeds half of the 30.dp height, so the corners round fully into
        // a pill.
        Box(
            modifier = Modifier
                .height(30.dp)
                .background(
                    // Pill background: brighter when active, dimmer when only focused.
                    if (active) Color(0x22FFFFFF)
                    else if (focused) Color(0x18FFFFFF)
                    else Color.Transparent,
                    RoundedCornerShape(999.dp)
                )
                .padding(horizontal = 6.dp),
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier.fillMaxHeight(),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The label doubles as the icon's content description, so a null label leaves the
                // icon undescribed.
                Icon(icon, label, Modifier.size(16.dp), if (focused) Color.White else FgMut)
                // A null or blank label renders icon-only.
                if (!label.isNullOrBlank()) {
                    Text(
                        label,
                        maxLines = 1,
                        style = Type.meta.copy(
                            color = if (focused) Color.White else FgMut,
                            fontSize = 12.sp,
                            fontWeight = if (focused) FontWeight.SemiBold else FontWeight.Medium
                        )
                    )
                }
            }
        }
    }
}

@Composable
fun NavIcon(
    icon: ImageVector,
    active: Boolean,
    bitmap: Bitmap? = null,
    onClick: () -> Unit
) {
    // Passes a null label, giving an icon-only entry with no focus requester or focus callback.
    NavEntry(icon, null, active, bitmap, onClick)
}

@Composable
fun NowPlayingNavEntry(
    link: MiniPlayerLink,
    onOpen: () -> Unit = {}
) {
    var focused by remember { mutableStateOf(false) }
    // Clicking runs link.onOpen; the onOpen parameter is invoked only when this entry gains focus,
    // never on click.
    val openAction = link.onOpen
    // link.nav lets other code move focus here, and pressing down always targets link.pill,
    // whatever LocalNavDown holds.
    val navModifier = Modifier
        .focusRequester(link.nav)
        .focusProperties { down = link.pill }
        .semantics { contentDescription = "Now Playing" }
    GlassFocusSurface(
        openAction,
        navModifier,
        999.dp,
        { f ->
            focused = f
            if (f) onOpen()
        },
    ) {
        Box(
            modifier = Modifier
                .height(30.dp)
                .background(
                    if (focused) Color(0x18FFFFFF) else Color.Transparent,
                    RoundedCornerShape(999.dp)
                )
                .padding(horizontal = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Filled.GraphicEq, null, Modifier.size(20.dp), Color(0xFF8FE3FF))
        }
    }
}

@Composable
fun TopBar(
    state: UiState,
    model: AppViewModel,
    bitmap: Bitmap? = null,
) {
    // Both the movies entry and the movie-library entry call loadMovies.
    TopBar(
        state = state,
        bitmap = bitmap,
        onHome = { model.goHome() },
        onSearch = { model.openSearch("all") },
        onLive = { model.loadLive() },
        onMusic = { model.loadMusic() },
        onMovies = { model.loadMovies() },
        onSettings = { model.go(Dest.Settings) },
        onAbout = { model.go(Dest.About) },
        onReport = { model.go(Dest.Report) },
        onMovieLibrary = { model.loadMovies() },
        onShowLibrary = { model.loadShows() },
        onLibrary = { key -> model.loadLibrary(key) },
    )
}

/**
 * The top navigation bar every screen draws above its content; [TopBarSectionContent] is its
 * body. [onMovies] is the generic library entry, [onMovieLibrary]/[onShowLibrary] the Movies and
 * TV Shows entries and [onLibrary] opens one section by key. [navFocus] sits on Home, Down from
 * the bar goes to [downFocus], and [onFocusEnter] runs when an entry gains focus.
 */
@Composable
fun TopBar(
    state: UiState,
    bitmap: Bitmap? = null,
    activeKey: String? = state.selectedSectionKey,
    alpha: Float = 1f,
    onHome: () -> Unit,
    onSearch: () -> Unit,
    onLive: () -> Unit,
    onMusic: () -> Unit,
    onMovies: () -> Unit,
    onSettings: () -> Unit,
    onAbout: () -> Unit,
    onReport: () -> Unit = {},
    onMovieLibrary: (() -> Unit)? = null,
    onShowLibrary: (() -> Unit)? = null,
    onLibrary: ((String) -> Unit)? = null,
    libActive: Boolean = state.dest == Dest.Library,
    onFocusInside: (Boolean) -> Unit = {},
    navFocus: FocusRequester? = null,
    downFocus: FocusRequester? = null,
    moviesFocus: FocusRequester? = null,
    showsFocus: FocusRequester? = null,
    musicFocus: FocusRequester? = null,
    onFocusEnter: () -> Unit = {},
) {
    // Pre-roll and personal libraries stay out of the menu unless the user keeps a hidden list.
    fun menuVisible(section: PlexSection): Boolean {
        if (section.key in state.menuHiddenLibraries) return false
        val title = section.title.lowercase()
        return !title.contains("preroll") && title != "personal" && !title.contains("personal media") ||
            state.menuHiddenLibraries.isNotEmpty() && section.key !in state.menuHiddenLibraries
    }
    val clock = remember { mutableStateOf(currentClock()) }
    LaunchedEffect(Unit) {
        while (true) {
            delay(30_000L)
            clock.value = currentClock()
        }
    }
    val sections = state.sections.filter { menuVisible(it) }
    Box(Modifier.alpha(alpha)) {
        CompositionLocalProvider(LocalNavDown provides downFocus) {
            TopBarSectionContent(
                onFocusInside, state, bitmap, onHome, navFocus, onFocusEnter, onSearch,
                sections.filter { it.type == "movie" }, libActive, activeKey, onMovieLibrary, onMovies,
                moviesFocus, sections.filter { it.type == "show" }, onShowLibrary, showsFocus, onLive,
                onMusic, musicFocus, onLibrary, onSettings, onAbout, clock,
            )()
        }
    }
}

@Composable
fun PillButton(
    label: String,
    filled: Boolean,
    icon: ImageVector? = null,
    big: Boolean = true,
    compact: Boolean = false,
    onFocusChanged: ((Boolean) -> Unit)? = null,
    focusRequester: FocusRequester? = null,
    forceFocused: Boolean = false,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    // A 999.dp radius is larger than half of any height used here, so both ends are always fully
    // round.
    GlassFocusSurface(
        onClick = onClick,
        modifier = modifier
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged {
                // The forced state is folded in here, but this only runs on focus events, so a
                // change to forceFocused alone does not reach this variable.
                focused = it.isFocused || forceFocused
                // Callers are told only about real focus, never the forced state.
                onFocusChanged?.invoke(it.isFocused)
            },
        cornerRadius = 999.dp,
        focusedScale = 1.0f,
    ) {
        // forceFocused is checked again because `focused` may be stale when only forceFocused has
        // changed.
        val active = focused || forceFocused
        val highlighted = filled || active
        val background = if (highlighted) FgPill else Color(0xCC2A2448)
        val textColor = if (highlighted) FgPillTxt else Color.White
        // A compact or small pill is 44.dp tall, otherwise 56.dp. The same value feeds both
        // heightIn and height, so the height is fixed.
        val height = if (compact || !big) 44.dp else 56.dp
        // A filled pill at rest gets a faint 2.dp outline, which is dropped once it is active.
        // Compact pills have no minimum width and tighter padding.
        Row(
            Modifier
                .heightIn(min = height)
                .height(height)
                .widthIn(min = if (compact) 0.dp else 148.dp)
                .background(background, RoundedCornerShape(999.dp))
                .then(
                    if (filled && !active) Modifier.border(2.dp, Color(0x330A0820), RoundedCornerShape(999.dp))
                    else Modifier
                )
                .padding(horizontal = if (compact) 16.dp else 28.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) {
                Icon(icon, null, Modifier.size(22.dp), tint = textColor)
                Spacer(Modifier.width(10.dp))
            }
            Text(
                label,
                color = textColor,
                style = (if (highlighted) Type.pill else Type.pillGhost).copy(color = textColor),
            )
        }
    }
}

@Composable
fun PosterCornerBadge(item: PlexItem, modifier: Modifier = Modifier) {
    when (val badge = ShowRules.badge(item)) {
        PosterBadge.None -> {}
        PosterBadge.Watched -> FgWatchedCheck(modifier)
        is PosterBadge.Count -> {
            // A 22.dp height with a 22.dp minimum width draws a circle for one digit and stretches
            // into a pill for two or three characters.
            Box(
                modifier
                    .height(22.dp)
                    .widthIn(min = 22.dp)
                    .background(Color(0xEE1B1B2F), CircleShape)
                    .padding(horizontal = 5.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Counts above 99 are capped. For example, 150 shows as "99+".
                Text(
                    if (badge.n > 99) "99+" else badge.n.toString(),
                    style = Type.meta.copy(color = Color.White, fontSize = 11.sp),
                )
            }
        }
    }
}

@Composable
fun UpdateAvailablePrompt(
    versionName: String,
    progress: Float?,
    onUpdateNow: () -> Unit,
    onLater: () -> Unit,
    modifier: Modifier = Modifier
) {
    val updateFocus = remember { FocusRequester() }
    // Put focus on the update button while no download is running
    LaunchedEffect(versionName, progress == null) {
        // Keyed on progress == null rather than progress, so the effect restarts only when a
        // download starts or stops, not on every progress tick.
        if (progress == null) {
            // requestFocus throws when the requester is not attached to a node; runCatching stops
            // that from crashing the prompt.
            runCatching { updateFocus.requestFocus() }
        }
    }
    // The max width is capped first, so the panel is 55% of the capped width: on a 960dp screen,
    // 0.55 × 720 = 396dp.
    FrostedPanel(
        modifier
            .widthIn(max = 720.dp)
            .fillMaxWidth(0.55f)
            .background(Color(0xD9101426), RoundedCornerShape(28.dp)),
        28.dp,
        true
    ) {
        Column(Modifier.padding(horizontal = 28.dp, vertical = 22.dp)) {
            Text(
                "Update available: $versionName",
                style = Type.title.copy(fontSize = 26.sp)
            )
            Spacer(Modifier.height(8.dp))
            if (progress != null) {
                // Percent is truncated, so 0.457 shows 45%.
                Text(
                    if (progress >= 1f) "Opening installer\u2026"
                    else "Downloading\u2026 ${(progress * 100).toInt()}%",
                    style = Type.meta
                )
                Spacer(Modifier.height(12.dp))
                // Progress track with the filled part on top
                Box(
                    Modifier
                        .fillMaxWidth(1f)
                        .height(8.dp)
                        .background(Color(0x33FFFFFF), RoundedCornerShape(99.dp))
                ) {
                    // Clamping keeps the fill inside the track, so 1.2 fills it and a negative
                    // value leaves it empty.
                    Box(
                        Modifier
                            .fillMaxWidth(progress.coerceIn(0f, 1f))
                            .fillMaxHeight()
                            .background(Color.White, RoundedCornerShape(99.dp))
                    )
                }
            } else {
                Text(
                    "A newer TV build is ready. Update now installs with one tap.",
                    style = Type.body
                )
                Spacer(Modifier.height(16.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                    // The requester is attached only while no download runs, which is why focus is
                    // requested only when progress is null.
                    GlassFocusSurface(onUpdateNow, Modifier.focusRequester(updateFocus), 999.dp) {
                        Text("Update now")
                    }
                    GlassFocusSurface(onLater, Modifier, 999.dp) {
                        Text("Later")
                    }
                }
            }
        }
    }
}

/**
 * Locale.US keeps the AM/PM marker in English, giving "3:07 PM" on any device locale.
 */
private fun currentClock(): String {
    return SimpleDateFormat("h:mm a", Locale.US).format(Date())
}
