/*
 * Draws the pill's white 22dp icon inside 8dp of padding, choosing between two vectors according
 * to the playing flag.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Play/pause icon of the mini player pill, reflecting the current playback state.
 */
internal class MiniPillPlayIconLambda(private val playing: Boolean) {
    @Composable
    operator fun invoke() {
        // With a null contentDescription, accessibility services announce no label for this icon.
        Icon(
            if (playing) J2.a_2.y() else Y1.b_2.B(),
            contentDescription = null,
            modifier = Modifier.padding(8.dp).size(22.dp),
            tint = Color.White,
        )
    }
}
