package dev.alvato.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.FgAsyncImage

/**
 * The poster artwork plus its corner badge in a 2:3 frame. Episode tiles fall back to the still when
 * there is no thumb or art.
 */
internal class PosterContent(
    private val item: PlexItem,
) {
    @Composable
    operator fun invoke(focused: Boolean) {
        val isEpisode = item.type == "episode"
        Column(Modifier.fillMaxWidth()) {
            // Clipping before the background gives the translucent placeholder rounded corners
            // when artwork is missing.
            Box(
                modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color(0x22FFFFFF)),
            ) {
                // The still is tried only for episodes, after thumb and art; the URL may still be
                // null.
                val imageUrl = when {
                    isEpisode -> item.thumb ?: item.art ?: item.still
                    else -> item.thumb ?: item.art
                }
                // 500×750 matches the 2:3 frame.
                FgAsyncImage(imageUrl, 500, 750, Modifier.fillMaxSize())
                // Declared after the image so the badge draws on top, inset 6dp from the top-right
                // corner.
                PosterCornerBadge(
                    item,
                    Modifier.align(Alignment.TopEnd).padding(6.dp),
                )
            }
        }
    }
}
