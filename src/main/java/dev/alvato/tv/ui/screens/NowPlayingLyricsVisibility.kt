/*
 * Lays out the lyrics side panel as a 28dp gap followed by a LyricsPanel that is 340dp wide and
 * fills the height, passing through the lyrics, playback position and focus requesters. The only
 * shared state is resumeLyricsScroll: its value is passed on as the resume request, and the panel
 * gets a callback that sets it back to false.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import dev.alvato.tv.music.Lyrics

@Composable
private fun AnimatedVisibilityScope.LyricsVisibilityContent(
    lyrics: Lyrics?,
    lyricsReady: Boolean,
    positionMs: Long,
    lyricLineFocus: FocusRequester,
    lyricsBtn: FocusRequester,
    playFocus: FocusRequester,
    resumeLyricsScroll: MutableState<Boolean>,
) {
    Row {
        Spacer(Modifier.width(28.dp))
        // Reading .value here subscribes this composable to the flag, so clearing it recomposes
        // the panel with resumeToActiveLine set to false.
        val resumeToActiveLine = resumeLyricsScroll.value
        val panelModifier = Modifier.width(340.dp).fillMaxHeight()
        // Clears the resume request once the panel has scrolled back to the active line.
        val onResumeConsumed = remember { { resumeLyricsScroll.value = false } }
        LyricsPanel(
            lyrics,
            lyricsReady,
            positionMs,
            resumeToActiveLine,
            lyricLineFocus,
            lyricsBtn,
            onResumeConsumed,
            panelModifier,
            playFocus,
        )
    }
}
