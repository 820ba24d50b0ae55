/*
 * Lays out the mini player pill's content as one row: a 40dp circular cover, a 10dp gap, then a
 * column with the title and an optional artist. The cover is given art and artFallback together as
 * candidate URLs. When no image can be shown, it falls back to MiniPillCoverLambda, which draws a
 * generated cover seeded by noArtSeed, or by the title when that is null.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import dev.alvato.tv.ui.FgCoverImage
import dev.alvato.tv.ui.theme.FgGlass
import dev.alvato.tv.ui.theme.Type

/**
 * Cover, title and artist of the mini player pill.
 */
internal class MiniPillContentLambda(
    private val art: String?,
    private val artFallback: String?,
    private val noArtSeed: String?,
    private val title: String,
    private val artist: String?
) {
    @Composable
    operator fun invoke() {
        Row(
            Modifier.padding(end = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(FgGlass),
                contentAlignment = Alignment.Center,
            ) {
                // Requests 80 by 80 pixels, twice the 40dp side in number; fillMaxSize stretches
                // the image over the whole box, and the circle clip trims its corners.
                FgCoverImage(
                    url = listOf(art, artFallback),
                    widthPx = 80,
                    heightPx = 80,
                    modifier = Modifier.fillMaxSize(),
                    fallback = { MiniPillCoverLambda(noArtSeed, title)() },
                )
            }
            Spacer(Modifier.width(10.dp))
            Column(
                Modifier.widthIn(max = 240.dp)
            ) {
                Text(title, overflow = TextOverflow.Ellipsis, maxLines = 1, style = Type.card)
                // A null or blank artist leaves out the second line entirely; the check also
                // smart-casts artist to non-null for the Text below.
                if (!artist.isNullOrBlank()) {
                    Text(artist, overflow = TextOverflow.Ellipsis, maxLines = 1, style = Type.cardEp)
                }
            }
        }
    }
}
