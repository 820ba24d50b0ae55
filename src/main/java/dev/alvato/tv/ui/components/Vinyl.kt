/*
 * Draws a square cover sleeve with a vinyl disc sliding out from behind it. VinylSleeve stacks two
 * children in one Box: the disc first, then the sleeve, so the sleeve covers the disc's left part
 * and only the peeked slice shows. The disc's horizontal offset animates between the rest and out
 * fractions of the sleeve size. The outer width from vinylWidth leaves room for the fully peeked
 * disc. A coroutine drives an Animatable angle for the spin, and drawGrooves paints the platter
 * inside the rotated layer.
 */
package dev.alvato.tv.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import dev.alvato.tv.ui.FgCoverImage
import dev.alvato.tv.ui.NoArtCover

/**
 * A vinyl record peeking out from behind a cover sleeve: a dark grooved platter with a sheen that
 * spins while animated, carrying a small cover label and a spindle hole. Honours a paused Aurora
 * (the spin stops with the effects).
 */
@Composable
fun VinylSleeve(
    covers: List<String>,
    size: Dp,
    modifier: Modifier = Modifier,
    peekOut: Boolean = false,
    animate: Boolean = false,
    placeholder: String = "♪",
    noArtSeed: String? = null,
) {
    val auroraPaused = LocalAuroraPaused.current
    // Spinning needs both the caller's request and an unpaused LocalAuroraPaused.
    val spin = animate && !auroraPaused
    val angle = remember { Animatable(0f) }
    // Keyed on spin, so toggling it restarts or ends the loop; when it ends, the disc holds its
    // current angle.
    LaunchedEffect(spin) {
        while (spin) {
            // Each 360° turn takes 8 seconds at constant speed, so consecutive turns join without
            // easing.
            angle.animateTo(angle.value + 360f, tween(8_000, easing = LinearEasing))
            // Keeps the angle bounded without a visible jump. Starting from 0, the value reaches
            // 3960 after eleven turns, and 3960 % 360 snaps it back to 0.
            if (angle.value > 3600f) angle.snapTo(angle.value % 360f)
        }
    }
    // Peek is a fraction of the sleeve size and moves between 0.30 and 0.46 over 900 ms.
    val peek by animateFloatAsState(if (peekOut) VinylPeekOut else VinylPeekRest, tween(900), label = "vinylPeek")
    // With a 200dp sleeve the disc is 192dp. The offset is 4 + 60 = 64dp at rest and 4 + 92 = 96dp
    // peeked out, so the disc's right edge is 288dp inside the 292dp width.
    val disc = size * 0.96f
    Box(modifier.testTag("fgVinyl").size(width = vinylWidth(size), height = size)) {
        Box(
            Modifier.align(Alignment.CenterStart).offset(x = (size - disc) / 2 + peek * size).size(disc)
                .graphicsLayer { rotationZ = angle.value },
        ) {
            Canvas(Modifier.fillMaxSize()) { drawGrooves() }
            // The label's diameter is 0.34 of the disc, so it sits just inside the first groove
            // ring at 0.38 of the radius. It turns with the disc because it lives in the rotated
            // layer.
            Box(Modifier.align(Alignment.Center).size(disc * 0.34f).clip(CircleShape).background(Color(0xFF2A2440))) {
                FgCoverImage(covers, 200, 200, Modifier.fillMaxSize(), ContentScale.Crop) {
                    noArtSeed?.let { NoArtCover(it, Modifier.fillMaxSize()) }
                }
            }
            // Spindle hole
            Box(Modifier.align(Alignment.Center).size(disc * 0.035f).clip(CircleShape).background(Color(0xFF07061A)))
        }
        // Drawn last, so the sleeve paints over the disc.
        Box(
            Modifier.align(Alignment.CenterStart).size(size)
                .shadow(18.dp, RoundedCornerShape(6.dp), clip = false, ambientColor = Color(0x80000000), spotColor = Color(0x80000000))
                .clip(RoundedCornerShape(6.dp))
                .background(Color(0xFF221D33))
                .border(1.dp, Color(0x26FFFFFF), RoundedCornerShape(6.dp)),
            contentAlignment = Alignment.Center,
        ) {
            FgCoverImage(covers, 600, 600, Modifier.fillMaxSize(), ContentScale.Crop) {
                // The fallback prefers a NoArtCover seeded by noArtSeed and uses the placeholder
                // text only when no seed is given.
                if (noArtSeed != null) {
                    NoArtCover(noArtSeed, Modifier.fillMaxSize())
                } else {
                    Text(placeholder, style = FgType.display.copy(color = FgInk.sub))
                }
            }
        }
    }
}

// Polished groove concentric rings plus a specular sweep.
private fun DrawScope.drawGrooves() {
    val radius = size.minDimension / 2f
    val center = Offset(size.width / 2f, size.height / 2f)
    drawCircle(Brush.radialGradient(listOf(Color(0xFF26242E), Color(0xFF101016), Color(0xFF1B1A22)), center, radius), radius, center)
    // With radius 100 the rings fall at 38, 42.5, … 96.5, fourteen in all.
    var gr = radius * 0.38f
    while (gr < radius * 0.97f) {
        drawCircle(Color(0x22FFFFFF), gr, center, style = Stroke(1f))
        gr += radius * 0.045f
    }
    // The sweep gradient's two tinted stops form highlights that rotate with the layer.
    drawCircle(
        Brush.sweepGradient(
            listOf(Color.Transparent, Color(0x40B9C7FF), Color.Transparent, Color.Transparent, Color(0x33FFC3F0), Color.Transparent),
            center,
        ),
        radius * 0.97f, center,
    )
    // A thin bright rim just inside the edge outlines the disc against the background.
    drawCircle(Color(0x59FFFFFF), radius * 0.995f, center, style = Stroke(2f))
}

const val VinylPeekOut = 0.46f
const val VinylPeekRest = 0.30f
/**
 * The width is the sleeve size plus the largest peek, so a 200dp sleeve needs 292dp.
 */
fun vinylWidth(vinyl: Dp): Dp = vinyl * (1f + VinylPeekOut)
