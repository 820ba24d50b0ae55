package dev.alvato.tv.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import dev.alvato.tv.ui.screens.MiniNowPlayingPill

/** Set by [MiniPlayerHost] while the mini-player pill is on screen; null otherwise. */
val LocalMiniPlayer = compositionLocalOf<MiniPlayerLink?> { null }

/**
 * Frames [content] in a full-size Box and overlays [track]'s compact "Now playing" pill
 * bottom-right; nothing is overlaid when [track] is null. While the pill is shown,
 * [LocalMiniPlayer] provides a [MiniPlayerLink] to it, otherwise null.
 */
@Composable
fun MiniPlayerHost(
    track: MiniTrack?, onOpen: () -> Unit, onToggle: () -> Unit, onStop: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Remembered outside the track check, so the same requesters survive the pill hiding and are
    // shared by the link and the pill.
    val pillFocus = remember { FocusRequester() }
    val navFocus = remember { FocusRequester() }
    // A fresh link only when track crosses the null/non-null boundary — not per track value.
    val link = if (track != null) {
        // Keyed on onOpen, so each new onOpen instance creates a new link and recomposes every
        // reader of LocalMiniPlayer.
        remember(onOpen) { MiniPlayerLink(pillFocus, navFocus, onOpen) }
    } else null
    CompositionLocalProvider(LocalMiniPlayer provides link) {
        Box(Modifier.fillMaxSize()) {
            // Content comes first so the pill is drawn above it.
            content()
            if (track != null) {
                // The overload with the stop button: stop is bound to onStop, Up leads to navFocus.
                Box(Modifier.align(Alignment.BottomEnd).padding(28.dp)) {
                    MiniNowPlayingPill(
                        track.playing, track.art, track.artFallback, track.noArtSeed,
                        track.title, track.artist,
                        onOpen, onToggle, onStop,
                        upTarget = navFocus,
                        openFocus = pillFocus,
                    )
                }
            }
        }
    }
}
