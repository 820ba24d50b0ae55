package dev.alvato.tv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun resumeLyricsAfterEndLoop(
    ended: Boolean,
    showLyrics: MutableState<Boolean>,
    resumeLyricsScroll: MutableState<Boolean>,
    refocusLyricsBtn: MutableState<Boolean>,
    playFocus: FocusRequester,
) {
    if (ended && showLyrics.value) {
        // Playback ended with the lyrics open: close the panel, remember to
        // resume lyric scrolling, and move focus to the play control.
        showLyrics.value = false
        resumeLyricsScroll.value = true
        // Cleared so the button branch of refocusLyricsLoop does not pull focus away from play.
        refocusLyricsBtn.value = false
        // Twelve tries, each a frame plus 30 ms, and a failure on every try goes unreported.
        repeat(12) {
            withFrameNanos { }
            if (runCatching { playFocus.requestFocus() }.isSuccess) return
            delay(30L)
        }
    }
}
