package dev.alvato.tv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun focusActiveLyricLineLoop(
    showLyrics: MutableState<Boolean>,
    ended: Boolean,
    hasFocus: MutableState<Boolean>,
    lyricLineFocus: FocusRequester,
) {
    if (!showLyrics.value || ended) return
    // Wait a frame before each attempt so the lyric line can be laid out;
    // stop once something holds focus or a request goes through.
    var tries = 0
    // After eight failed attempts the loop ends with the line unfocused.
    while (tries < 8) {
        withFrameNanos { }
        // This is checked before each request, so focus already held elsewhere is never taken.
        if (hasFocus.value) break
        val ok = runCatching { lyricLineFocus.requestFocus() }.isSuccess
        if (ok) break
        delay(40L)
        tries++
    }
}
