package dev.alvato.tv.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.Dest
import dev.alvato.tv.UiState
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.data.PlexSection
import dev.alvato.tv.ui.PosterBadge
import dev.alvato.tv.ui.ShowRules
import dev.alvato.tv.ui.components.FgWatchedCheck
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.theme.FgPill
import dev.alvato.tv.ui.theme.FgPillTxt
import dev.alvato.tv.ui.theme.Type

@Composable
private fun TopBar(
    state: UiState,
    model: AppViewModel,
    bitmap: Bitmap? = null,
) {
    // Pre-roll and personal libraries stay out of the menu unless the user keeps a hidden list.
    fun menuVisible(section: PlexSection): Boolean {
        if (section.key in state.menuHiddenLibraries) return false
        val title = section.title.lowercase()
        return !title.contains("preroll") && title != "personal" && !title.contains("personal media") ||
            state.menuHiddenLibraries.isNotEmpty() && section.key !in state.menuHiddenLibraries
    }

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
        radius = 999.dp,
        forceFocused = forceFocused,
        focusScale = 1.0f,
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
