package dev.alvato.tv.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.components.AuroraOverlay
import dev.alvato.tv.ui.components.FrostedPanel
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.theme.Type
import kotlinx.coroutines.delay

/** Context menu for a continue-watching item. */
@Composable
fun CwContextMenu(
    item: PlexItem,
    busy: Boolean,
    error: String?,
    onRemove: () -> Unit,
) {
    val focus = remember { FocusRequester() }
    // Key presses are swallowed until a key has been released inside the menu.
    var armed by remember(item.id) { mutableStateOf(false) }
    // Focus the remove button when the menu opens.
    LaunchedEffect(item.id) {
        focus.requestFocus()
    }

    val isEp = item.type == "episode"
    val headline = if (isEp) item.showTitle ?: item.title else item.title
    val sub = if (isEp) {
        // The episode title is added only when showTitle is set, since otherwise it is already the
        // headline.
        listOfNotNull(
            item.seasonEpisode,
            item.title.takeIf { !item.showTitle.isNullOrBlank() },
        ).joinToString(" \u00b7 ")
    } else {
        item.year?.toString().orEmpty()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    0f to Color(0x66000000),
                    1f to Color(0xD9000000),
                ),
            )
            .testTag("fgCwMenu"),
        contentAlignment = Alignment.Center,
    ) {
        // Sized to its content's minimum width, held between 440 and 640 dp.
        FrostedPanel(
            Modifier
                .width(IntrinsicSize.Min)
                .widthIn(440.dp, 640.dp)
                .background(Color(0xD9101426), RoundedCornerShape(28.dp)),
            28.dp,
            true,
        ) {
            Column(Modifier.padding(horizontal = 28.dp, vertical = 24.dp)) {
                Text(
                    headline,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = Type.title.copy(fontSize = 26.sp),
                )
                // Movies without a year get an empty sub, so its text and spacer are skipped.
                if (sub.isNotBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        sub,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = Type.meta,
                    )
                }
                Spacer(Modifier.height(18.dp))

                GlassFocusSurface(
                    { if (!busy) onRemove() },
                    Modifier
                        .focusRequester(focus)
                        .onPreviewKeyEvent { event ->
                            if (armed) {
                                false
                            } else {
                                // Until armed, every key event is consumed, including the first
                                // KeyUp that arms it, so a key still held when the menu appears
                                // cannot trigger Remove on its release.
                                if (event.type == KeyEventType.KeyUp) armed = true
                                true
                            }
                        },
                    999.dp,
                ) {
                    Text(
                        if (busy) "Removing\u2026" else "Remove",
                        style = Type.meta,
                    )
                }

                if (error != null) {
                    Spacer(Modifier.height(12.dp))
                    Text(
                        error,
                        maxLines = 3,
                        style = Type.meta.copy(color = Color(0xFFFFB4B4)),
                    )
                }
            }
        }
    }
}

/** Full-bleed home background: rotating, slowly zooming artwork with tint, aurora and scrims. */
@Composable
private fun FullBleedHeroLayer(
    items: List<PlexItem>,
    focusedZoomUrl: String?,
    focusHeroScale: Float,
    accent: Color,
    paused: Boolean,
) {
    val ids = items.map { it.id }
    // Keyed on the id list, so a changed set or order of items starts again at the first item.
    var index by remember(ids) { mutableIntStateOf(0) }
    // coerceAtLeast(1) avoids dividing by zero; an empty list gives 0 % 1 = 0, getOrNull(0)
    // returns null, and only the backdrop and overlays are drawn.
    val item = items.getOrNull(index % items.size.coerceAtLeast(1))

    // Rotate the hero every 8 s unless paused or there is nothing to rotate.
    LaunchedEffect(items, paused) {
        // The effect restarts when paused or items change, so resuming waits a full 8 s before the
        // next switch.
        if (paused || items.size <= 1) return@LaunchedEffect
        while (true) {
            delay(8000L)
            // Wraps around; with 3 items the index goes 0, 1, 2, 0.
            index = (index + 1) % items.size
        }
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color(0xFF07061A), RectangleShape),
    ) {
        // A focused item's URL overrides the rotating hero, and art falls back to thumb.
        val url = focusedZoomUrl ?: item?.art ?: item?.thumb
        // Scales from 1 to 1.08 over 20 s and back. While paused, the 1 ms tween has no visible
        // effect because the layer uses a fixed scale of 1.
        val zoom by rememberInfiniteTransition("ken").animateFloat(
            1f,
            1.08f,
            infiniteRepeatable(tween(if (paused) 1 else 20000), RepeatMode.Reverse),
            "zoom",
        )

        // Crossfades over 420 ms whenever the URL changes; a null URL fades to the plain backdrop.
        AnimatedContent(
            targetState = url,
            modifier = Modifier.fillMaxSize(),
            transitionSpec = { fadeIn(tween(420)) togetherWith fadeOut(tween(420)) },
            label = "bgCrossfade",
        ) { src ->
            if (src != null) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .graphicsLayer {
                            // The animated value is read inside the layer block, so the zoom only
                            // updates the layer. Example: zoom 1.04 with focusHeroScale 1.05 gives
                            // a scale of about 1.092.
                            val scale = (if (paused) 1f else zoom) * focusHeroScale
                            scaleX = scale
                            scaleY = scale
                        },
                ) {
                    val bmp by rememberLoadedImage(src, 480, 270)
                    FullBleedArt(bmp, demoArtRes(src))
                }
            }
        }

        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        listOf(accent.copy(alpha = 0.28f), Color.Transparent),
                        radius = 900f,
                    ),
                ),
        )

        AuroraOverlay(paused, 0.72f, Modifier.fillMaxSize())

        // Children draw in order, so these scrims sit above the art and the aurora. This one
        // darkens the bottom 58% of the screen.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color.Transparent,
                        0.42f to Color.Transparent,
                        0.78f to Color(0x6607061A),
                        1f to Color(0xC007061A),
                    ),
                ),
        )
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        0f to Color(0x8C07061A),
                        0.55f to Color.Transparent,
                        1f to Color.Transparent,
                    ),
                ),
        )
    }
}
