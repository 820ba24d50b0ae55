/*
 * Draws a 44 dp round avatar for the top bar, showing the user's thumbnail when one is set and
 * otherwise a single uppercase letter.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.alvato.tv.UiState
import dev.alvato.tv.ui.FgAsyncImage
import dev.alvato.tv.ui.theme.FgGlass
import dev.alvato.tv.ui.theme.Type

@Composable
internal fun TopBarUserBadge(state: UiState) {
    // The border is applied before padding and clip, so the 1.5 dp ring stays outside a 2 dp gap
    // around the clipped glass circle.
    Box(
        modifier = Modifier
            .size(44.dp)
            .border(1.5.dp, Color(0x88FFFFFF), CircleShape)
            .padding(2.dp)
            .clip(CircleShape)
            .background(FgGlass),
        contentAlignment = Alignment.Center,
    ) {
        // Both a null and a blank thumbnail fall through to the letter.
        if (!state.userThumb.isNullOrBlank()) {
            FgAsyncImage(state.userThumb, 96, 96, Modifier.fillMaxSize().clip(CircleShape))
        } else {
            // A title like "alice" shows "A"; a null title shows "F"; an empty title shows
            // nothing.
            Text(
                (state.userTitle ?: "FG").take(1).uppercase(),
                style = Type.section.copy(fontSize = 18.sp),
            )
        }
    }
}
