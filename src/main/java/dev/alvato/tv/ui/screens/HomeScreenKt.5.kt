package dev.alvato.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.Hyphens
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.FgAsyncImage
import dev.alvato.tv.ui.paletteLift
import dev.alvato.tv.ui.rememberArtTint
import dev.alvato.tv.ui.components.FgFocusable
import dev.alvato.tv.ui.components.FgInk
import dev.alvato.tv.ui.components.FgProgressBar
import dev.alvato.tv.ui.components.FgType
import dev.alvato.tv.ui.components.FgWatchedCheck
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.theme.Type

@Composable
fun MediaCard(
    item: PlexItem,
    poster: Boolean,
    modifier: Modifier = Modifier,
    width: Dp? = null,
    height: Dp? = null,
    fillCell: Boolean = false,
    artworkOnly: Boolean = false,
    cropArt: Boolean = true,
    onHoverChange: ((Boolean) -> Unit)? = null,
    onFocus: (() -> Unit)? = null,
    onClick: () -> Unit,
) {
    // Defaults are 200x300 for a 2:3 poster and 320x180 for a 16:9 frame.
    val w = width ?: if (poster) 200.dp else 320.dp
    val h = height ?: if (poster) 300.dp else 180.dp
    val watched = item.viewCount > 0
    val isEpisode = item.type == "episode"
    val progress = run {
        // Progress stays 0 when duration is not positive (no division by zero), when the offset is
        // 10 or less, or once the item counts as watched. Example: offset 1800 of duration 3600
        // gives 0.5.
        if (item.duration <= 0.0 || item.viewOffset <= 10.0 || watched) return@run 0f
        (item.viewOffset / item.duration).toFloat().coerceIn(0f, 1f)
    }
    // Episodes and posters prefer thumb; landscape cards of other types try still first.
    val imagePath = if (isEpisode || poster) {
        item.thumb ?: item.art ?: item.still
    } else {
        item.still ?: item.thumb ?: item.art
    }
    val headline = if (isEpisode) item.showTitle ?: item.title else item.title
    var hovered by remember { mutableStateOf(false) }
    // The artwork tint is only resolved while the card is focused.
    val glow = rememberArtTint(if (hovered) imagePath else null)

    val caption = when {
        // The episode title joins the caption only when the show title took the headline, so it
        // never shows twice. An empty list joins to "".
        isEpisode ->
            listOfNotNull(
                item.seasonEpisode,
                if (!item.showTitle.isNullOrBlank()) item.title else null,
            ).joinToString(" · ")
        item.type == "track" ->
            listOfNotNull(item.showTitle, item.tagline).joinToString(" · ")
        item.type == "album" ->
            listOfNotNull(item.showTitle, item.year?.toString()).joinToString(" · ")
        // A missing leafCount leaves the caption empty.
        item.type == "playlist" ->
            item.leafCount?.let { if (it == 1) "1 track" else "$it tracks" } ?: ""
        item.type == "artist" ->
            "Artist"
        poster ->
            item.year?.toString() ?: ""
        else ->
            item.seasonEpisode ?: ""
    }

    // Music items use square artwork, everything else a 2:3 poster or a fixed frame.
    val square = setOf("album", "artist", "track", "playlist").contains(item.type)
    // Square is checked first, so music art stays square even in a grid cell or with poster set; h
    // only sizes the fixed frame.
    val artMod = when {
        square && fillCell -> Modifier.fillMaxWidth().aspectRatio(1f)
        square -> Modifier.width(w).aspectRatio(1f)
        fillCell -> Modifier.fillMaxWidth().aspectRatio(2f / 3f)
        poster -> Modifier.width(w).aspectRatio(2f / 3f)
        else -> Modifier.size(w, h)
    }

    FgFocusable(
        onClick = onClick,
        modifier = modifier.semantics { contentDescription = headline },
        cornerRadius = 16.dp,
        focusScale = 1.05f,
        glowColor = Color.Transparent,
        onFocusChanged = { focused ->
            hovered = focused
            onHoverChange?.invoke(focused)
        },
        onFocus = onFocus,
    ) { focused ->
        Column(modifier = (if (fillCell) Modifier.fillMaxWidth() else Modifier.width(w)).padding(4.dp)) {
            Box(
                modifier = artMod
                    .paletteLift(focused, glow)
                    .clip(RoundedCornerShape(if (item.type == "artist") 999.dp else 12.dp))
                    .background(Color(0x1FFFFFFF)),
                contentAlignment = Alignment.BottomCenter,
            ) {
                // Requested decode size of the artwork.
                val reqWidth = if (square) 360 else if (poster) 312 else 600
                // Poster size 312x468 keeps 2:3; 600x338 is about 16:9.
                val reqHeight = if (square) 360 else if (poster) 468 else 338
                FgAsyncImage(
                    imagePath, reqWidth, reqHeight, Modifier.fillMaxSize(),
                    contentScale = if (square && item.type != "artist") ContentScale.Fit else ContentScale.Crop,
                )
                if (focused) {
                    Box(Modifier.fillMaxSize().background(Color(0x14FFFFFF)))
                }
                // The watched check replaces the corner badge; square items show neither.
                if (watched && !square) {
                    FgWatchedCheck(Modifier.align(Alignment.TopEnd).padding(6.dp))
                } else if (!square) {
                    PosterCornerBadge(item, Modifier.align(Alignment.TopEnd).padding(6.dp))
                }
                // Watched items never reach this bar, since their progress is forced to 0.
                if (progress > 0f) {
                    FgProgressBar(
                        progress,
                        Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 6.dp),
                    )
                }
            }
            if (!artworkOnly) {
                Spacer(Modifier.height(8.dp))
                Text(
                    headline,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = true,
                    maxLines = 2,
                    style = FgType.label.copy(
                        fontWeight = if (focused) FontWeight.SemiBold else FontWeight.Medium,
                        lineHeight = 19.sp,
                        lineBreak = LineBreak.Simple.copy(wordBreak = LineBreak.WordBreak.Phrase),
                        hyphens = Hyphens.None,
                    ),
                )
                // A blank caption drops its row entirely, making that card shorter.
                if (caption.isNotBlank()) {
                    Text(
                        caption,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = FgType.caption.copy(color = if (focused) FgInk.sub else FgInk.dim),
                    )
                }
            }
        }
    }
}

@Composable
fun NavChip(
    label: String,
    active: Boolean,
    onClick: () -> Unit,
) {
    GlassFocusSurface(
        onClick = onClick,
        cornerRadius = 14.dp,
    ) {
        Text(
            label,
            Modifier.padding(horizontal = 18.dp, vertical = 10.dp),
            style = Type.meta.copy(color = if (active) Color.White else Color(0xB3FFFFFF)),
        )
    }
}
