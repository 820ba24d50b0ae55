/*
 * Draws the app's top navigation bar as a class whose instances are called like a composable
 * function. The constructor takes the UI state, the click and focus callbacks and the focus
 * requesters. invoke() then lays out a full-width box with a horizontal gradient. Inside it, a
 * weighted left row holds the navigation entries and a right row holds Settings, the clock and the
 * profile badge. The Movies and TV Shows entries expand to one entry per library section when
 * sections are supplied. Focus entering or leaving the bar is reported through onFocusInside, and
 * the shared focus requesters are attached to specific entries so outside code can move focus onto
 * them.
 */
package dev.alvato.tv.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import dev.alvato.tv.Dest
import dev.alvato.tv.UiState
import dev.alvato.tv.data.PlexSection
import dev.alvato.tv.ui.LocalMiniPlayer
import dev.alvato.tv.ui.MiniPlayerLink
import dev.alvato.tv.ui.TvSafe
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.theme.Type

/**
 * Holds everything the bar needs as plain constructor values, so the caller builds an instance and
 * then invokes it inside composition. libActive and selected together decide which section entry
 * is highlighted. clock is read during composition, so updating its value recomposes the clock
 * text.
 */
internal class TopBarSectionContent(
    private val onFocusInside: (Boolean) -> Unit,
    private val state: UiState,
    private val blurredBackdrop: Bitmap?,
    private val onHome: () -> Unit,
    private val homeFocus: FocusRequester?,
    private val onEntryFocused: () -> Unit,
    private val onSearch: () -> Unit,
    private val movieSections: List<PlexSection>,
    private val libActive: Boolean,
    private val selected: String?,
    private val onMovies: (() -> Unit)?,
    private val onLibrary: () -> Unit,
    private val moviesFocus: FocusRequester?,
    private val showSections: List<PlexSection>,
    private val onShows: (() -> Unit)?,
    private val showsFocus: FocusRequester?,
    private val onLive: () -> Unit,
    private val onMusic: () -> Unit,
    private val musicFocus: FocusRequester?,
    private val onOpenSection: ((String) -> Unit)?,
    private val onSettings: () -> Unit,
    private val onAbout: () -> Unit,
    private val clock: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // onFocusChanged on the outer box sees focus moving into or out of any entry inside it.
        // Side padding comes from TvSafe.horizontal(), while the bottom padding is zero so the bar
        // sits directly above the content.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("fgTopBar")
                .onFocusChanged { forwardFocusInside(onFocusInside, it) }
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color(0x66100C22),
                            Color(0x22100C22),
                            Color.Transparent,
                        ),
                    ),
                )
                .padding(
                    start = TvSafe.horizontal(),
                    top = 10.dp,
                    end = TvSafe.horizontal(),
                    bottom = 0.dp,
                ),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives this row all width left over after the right-hand row is
                // measured. This keeps Settings, the clock and the profile badge pinned to the
                // end.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 2.dp, vertical = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Only Home, the movie and show entries and Music receive focus requesters;
                    // Search, Live TV and Settings cannot be targeted that way.
                    NavEntry(
                        icon = Icons.Filled.Home,
                        label = "Home",
                        active = state.dest == Dest.Home,
                        bitmap = blurredBackdrop,
                        onClick = onHome,
                        focusRequester = homeFocus,
                        onFocus = onEntryFocused,
                    )
                    NavEntry(
                        icon = Icons.Filled.Search,
                        label = "Search",
                        active = state.dest == Dest.Search,
                        bitmap = blurredBackdrop,
                        onClick = onSearch,
                        onFocus = onEntryFocused,
                    )
                    // With no movie sections known, a single generic Movies entry is shown. It is
                    // highlighted only while the library is active with no section selected, and
                    // its click uses onMovies, or onLibrary when onMovies is null.
                    if (movieSections.isEmpty()) {
                        NavEntry(
                            icon = Icons.Filled.Movie,
                            label = "Movies",
                            active = libActive && selected == null,
                            bitmap = blurredBackdrop,
                            onClick = onMovies ?: onLibrary,
                            focusRequester = moviesFocus,
                            onFocus = onEntryFocused,
                        )
                    } else {
                        for (section in movieSections) {
                            // A lone section keeps the generic label; for example, sections titled
                            // "Films" and "Kids" produce two entries labeled with those titles,
                            // but "Films" alone is shown as "Movies".
                            val label: String = if (movieSections.size == 1) "Movies" else section.title
                            // moviesFocus goes to the entry whose key matches selected, or to the
                            // only entry. With two sections and selected null, no movie entry
                            // carries the requester.
                            NavEntry(
                                icon = Icons.Filled.Movie,
                                label = label,
                                active = libActive && selected == section.key,
                                bitmap = blurredBackdrop,
                                // Open the section directly when possible, else fall back to the generic route.
                                onClick = {
                                    if (onOpenSection != null) {
                                        // onOpenSection is a private val, so the null check
                                        // smart-casts it inside the lambda; the section key passed
                                        // here lets the caller open that exact section.
                                        onOpenSection.invoke(section.key)
                                    } else {
                                        (onMovies ?: onLibrary).invoke()
                                    }
                                },
                                focusRequester = if (selected == section.key || movieSections.size == 1) moviesFocus else null,
                                onFocus = onEntryFocused,
                            )
                        }
                    }
                    // The generic TV Shows entry is passed active = false, so it is never
                    // highlighted, unlike the generic Movies entry.
                    if (showSections.isEmpty()) {
                        NavEntry(
                            icon = Icons.Filled.Tv,
                            label = "TV Shows",
                            active = false,
                            bitmap = blurredBackdrop,
                            onClick = onShows ?: onLibrary,
                            focusRequester = showsFocus,
                            onFocus = onEntryFocused,
                        )
                    } else {
                        for (section in showSections) {
                            // Uses the same single-section labeling rule as the movie entries, and
                            // its click falls back to onShows, then onLibrary, when onOpenSection
                            // is null.
                            val title: String = if (showSections.size == 1) "TV Shows" else section.title
                            NavEntry(
                                icon = Icons.Filled.Tv,
                                label = title,
                                active = libActive && selected == section.key,
                                bitmap = blurredBackdrop,
                                onClick = {
                                    if (onOpenSection != null) {
                                        onOpenSection.invoke(section.key)
                                    } else {
                                        (onShows ?: onLibrary).invoke()
                                    }
                                },
                                focusRequester = if (selected == section.key || showSections.size == 1) showsFocus else null,
                                onFocus = onEntryFocused,
                            )
                        }
                    }
                    // Highlighted from state.dest alone, independent of libActive and selected.
                    NavEntry(
                        icon = Icons.Filled.LiveTv,
                        label = "Live TV",
                        active = state.dest == Dest.Live,
                        bitmap = blurredBackdrop,
                        onClick = onLive,
                        onFocus = onEntryFocused,
                    )
                    NavEntry(
                        icon = Icons.Filled.LibraryMusic,
                        label = "Music",
                        active = state.dest == Dest.Music,
                        bitmap = blurredBackdrop,
                        onClick = onMusic,
                        focusRequester = musicFocus,
                        onFocus = onEntryFocused,
                    )
                    // The mini-player link comes from a composition local; when it is null, no Now
                    // Playing entry is added.
                    val miniPlayerLink: MiniPlayerLink? = LocalMiniPlayer.current
                    if (miniPlayerLink != null) {
                        NowPlayingNavEntry(miniPlayerLink, onEntryFocused)
                    }
                }
                // Settings here gets no onFocus, so focusing it does not call onEntryFocused,
                // unlike the entries in the left row.
                Row(
                    modifier = Modifier.padding(start = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    NavEntry(
                        icon = Icons.Filled.Settings,
                        label = "Settings",
                        active = state.dest == Dest.Settings,
                        bitmap = blurredBackdrop,
                        onClick = onSettings,
                    )
                    // Reading clock.value here subscribes this composition to the state, so each
                    // new time string redraws the text.
                    Text(
                        text = clock.value,
                        style = Type.clock,
                    )
                    // The composition local is read here because the focusProperties lambda below
                    // runs outside composition and cannot read it itself.
                    val navDown = LocalNavDown.current
                    // The profile surface calls onAbout when clicked and keeps focusedScale at 1f,
                    // so it does not grow when focused. Its modifier adds the "Profile"
                    // description and the optional down-navigation target.
                    GlassFocusSurface(
                        onAbout,
                        Modifier
                            .semantics { setProfileSemantics(this) }
                            .focusProperties { applyFocusDownTarget(navDown, this) },
                        999.dp,
                        focusedScale = 1f,
                    ) {
                        TopBarUserBadge(state)
                    }
                }
            }
        }
    }

    private companion object {
        /**
         * hasFocus is true while the box itself or any descendant holds focus, so the callback
         * receives true on entry and false once focus leaves the bar entirely.
         */
        private fun forwardFocusInside(onFocusInside: (Boolean) -> Unit, focusState: FocusState) {
            onFocusInside(focusState.hasFocus)
        }

        // Pressing down from the profile button moves focus to the screen's content, if any.
        private fun applyFocusDownTarget(navDown: FocusRequester?, properties: FocusProperties) {
            // When navDown is null, down is left unset and Compose keeps its default directional
            // focus search.
            if (navDown != null) {
                properties.down = navDown
            }
        }

        /**
         * Gives the badge a spoken name, since its visible content is drawn by TopBarUserBadge.
         */
        private fun setProfileSemantics(receiver: SemanticsPropertyReceiver) {
            receiver.contentDescription = "Profile"
        }
    }
}
