/*
 * Renders one lyric line from items as centred bold text capped at 1100 dp width. For synced
 * lyrics, the line at active is white at 40 sp on a 48 sp line height, while other lines are
 * dimmed at 30 sp. Unsynced lyrics all use one near-opaque white.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import dev.alvato.tv.ui.theme.Type

internal class IndexedLyricItem(
    private val items: List<Any?>,
    private val isSynced: Boolean,
    private val active: Int,
) {

    @Composable
    operator fun invoke(receiver: LazyItemScope, index: Int) {
        val i = index
        // The cast throws ClassCastException if an item is not a String.
        val text = items[i] as String
        // When isSynced is false, no line counts as active, even if index equals active.
        val isActive = isSynced && i == active

        val textColor = when {
            !isSynced -> Color(0xEBFFFFFF)
            isActive -> Color.White
            else -> Color(0x66FFFFFF)
        }

        val textStyle = Type.title.copy(
            color = textColor,
            fontSize = (if (isActive) 40 else 30).sp,
            fontWeight = FontWeight.Bold,
            shadow = LyricShadow,
            textAlign = TextAlign.Center,
            lineHeight = if (isActive) 48.sp else 38.sp,
        )

        Text(
            text = text,
            modifier = Modifier
                .fillMaxWidth()
                .widthIn(max = 1100.dp),
            style = textStyle,
        )
    }
}
