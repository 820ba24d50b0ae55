package dev.alvato.tv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun refocusLyricsLoop(
    fullScreenLyrics: Boolean,
    showLyrics: MutableState<Boolean>,
    refocusLyricsBtn: MutableState<Boolean>,
    lyricsBtn: FocusRequester,
    lyricLineFocus: FocusRequester,
) {
    if (showLyrics.value) {
        // Lyrics are showing: wait briefly, then move focus onto the
        // lyric line, retrying until a request goes through.
        delay(if (fullScreenLyrics) 60L else 120L)
        repeat(10) {
            // Success only means requestFocus did not throw.
            val ok = runCatching { lyricLineFocus.requestFocus() }.isSuccess
            if (ok) return
            delay(40L)
        }
    } else if (refocusLyricsBtn.value) {
        // Give the lyrics button a frame before each focus request and
        // clear the flag once it lands or the retries run out.
        var tries = 0
        while (tries < 10) {
            withFrameNanos { }
            if (runCatching { lyricsBtn.requestFocus() }.isSuccess) break
            delay(30L)
            tries++
        }
        // The flag is cleared even when all ten tries fail.
        refocusLyricsBtn.value = false
    }
}
