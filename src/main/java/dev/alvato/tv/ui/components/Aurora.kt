/*
 * Paints an animated home backdrop. AuroraBackdrop fills with FgBg, layers AuroraOverlay at
 * strength 1.05 over it, then adds a darkening fade over the lower screen. AuroraOverlay turns a
 * 25-second looping phase into sine and cosine drifts for five radial-gradient blobs with a shared
 * alpha pulse, then darkens toward the edges. Pausing comes from the paused argument, or from
 * LocalAuroraPaused when that is null. kenBurns is a separate slow zoom modifier.
 */
package dev.alvato.tv.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import dev.alvato.tv.ui.theme.FgBg
import kotlin.math.cos
import kotlin.math.sin

/** When true, aurora background animations should freeze. */
val LocalAuroraPaused = compositionLocalOf { false }

/**
 * Full-screen home backdrop: aurora blobs + radial darkening + bottom fade.
 */
@Composable
fun AuroraBackdrop(
    paused: Boolean? = null,
    modifier: Modifier = Modifier,
) {
    // The background is painted first so the blobs and fade blend over FgBg.
    Box(
        modifier.background(FgBg),
    ) {
        // Strength 1.05 lies inside the clamp, so s = 1.05, spreadX = 58.8 px and spreadY = 37.8
        // px.
        AuroraOverlay(
            paused = paused,
            strength = 1.05f,
            modifier = Modifier.fillMaxSize(),
        )
        // Bottom fade from 42% of the height downwards
        Canvas(Modifier.fillMaxSize()) {
            // With the default end at the bottom, everything above startY takes the first, fully
            // transparent color. At height 1080 the fade begins at 453.6 px.
            drawRect(
                Brush.verticalGradient(
                    colors = listOf(Color(0x0007061A), Color(0xCC07061A)),
                    startY = size.height * 0.42f,
                ),
            )
        }
    }
}

/**
 * Slow-drifting colored blobs on top of [FgBg]. [strength] is clamped to 0.35..1.35.
 */
@Composable
fun AuroraOverlay(
    paused: Boolean? = null,
    strength: Float = 1f,
    modifier: Modifier = Modifier,
) {
    // An explicit paused argument overrides the composition local; only null falls back to it.
    val effectivelyPaused = paused ?: LocalAuroraPaused.current
    val transition = rememberInfiniteTransition(label = "driftBg")
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(25_000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "phase",
    )
    // The composition that first sees pause reads the old frozenPhase. The effect then stores the
    // live phase, which triggers a recomposition with the new value.
    var frozenPhase by remember { mutableFloatStateOf(0f) }
    // When paused, this copies the phase value once into frozenPhase, and t reads that copy
    // instead of the animation.
    LaunchedEffect(effectivelyPaused) {
        if (effectivelyPaused) frozenPhase = phase
    }
    val t = if (effectivelyPaused) frozenPhase else phase
    // t runs from 0 to 1 over 25 s, so time rises from 0 to 25, about one unit per second.
    val time = t * 25f
    // For example, strength 2 becomes 1.35 and strength 0.1 becomes 0.35. This scales drift
    // distance, alpha and the pulse depth.
    val s = strength.coerceIn(0.35f, 1.35f)
    val spreadX = 56f * s
    val spreadY = 36f * s

    Canvas(modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height
        // breathe swings between 1 - 0.1s and 1 + 0.1s. At s = 1.05 that is 0.895 to 1.105, and it
        // multiplies every blob's alpha.
        val breathe = 1.0 + 0.1 * sin(time * 0.55) * s

        // drift1X and drift2Y are reused for blob 5 at 0.4 and 0.3, so it follows blobs 1 and 2 at
        // a smaller amplitude.
        val drift1X = (sin(time * 0.38) * spreadX).toFloat()
        val drift2Y = (cos(time * 0.25 + 0.5) * spreadY * 1.1).toFloat()

        // Anchors sit near or past the edges, so only part of each disc shows. Each offset has its
        // own frequency and phase, so the blobs do not move in step.
        val b1x = w * 0.92f + drift1X
        val b1y = -h * 0.06f + (cos(time * 0.31) * spreadY).toFloat()
        val b2x = w * 1.02f + (sin(time * 0.29 + 1.1) * spreadX * 1.05).toFloat()
        val b2y = h * 0.18f + drift2Y
        val b3x = -w * 0.05f + (sin(time * 0.44 + 2.0) * spreadX * 0.85).toFloat()
        val b3y = -h * 0.04f + (sin(time * 0.33 + 0.8) * spreadY * 0.9).toFloat()
        val b4x = -w * 0.02f + (0.65 * (sin(time * 0.22 + 0.4) * spreadX)).toFloat()
        val b4y = h * 0.88f + (cos(time * 0.27 + 1.3) * spreadY * 0.75).toFloat()
        val b5x = drift1X * 0.4f + w * 0.95f
        val b5y = drift2Y * 0.3f + h * 0.92f

        // 1 — blue, top-right
        drawSoftBlob(
            x = b1x,
            y = b1y,
            radius = w * 0.42f,
            color = Color(0xFF_4F7CFF),
            alpha = 0.55f * s * breathe.toFloat(),
        )
        // 2 — pink, right
        drawSoftBlob(
            x = b2x,
            y = b2y,
            radius = w * 0.36f,
            color = Color(0xFF_FF6AD5),
            alpha = 0.38f * s * breathe.toFloat(),
        )
        // 3 — blue, top-left
        drawSoftBlob(
            x = b3x,
            y = b3y,
            radius = w * 0.4f,
            color = Color(0xFF_508CFF),
            alpha = 0.42f * s * breathe.toFloat(),
        )
        // 4 — violet, bottom-left
        drawSoftBlob(
            x = b4x,
            y = b4y,
            radius = w * 0.38f,
            color = Color(0xFF_A064FF),
            alpha = 0.32f * s * breathe.toFloat(),
        )
        // 5 — lavender, bottom-right
        drawSoftBlob(
            x = b5x,
            y = b5y,
            radius = w * 0.34f,
            color = Color(0xFF_B478FF),
            alpha = 0.28f * s * breathe.toFloat(),
        )

        // Radial darkening toward the edges
        drawRect(
            brush = Brush.radialGradient(
                colorStops = arrayOf(
                    0f to Color.Transparent,
                    0.42f to Color.Transparent,
                    0.68f to Color(0x10_07_06_1A),
                    0.88f to Color(0x38_07_06_1A),
                    1f to Color(0x5a_07_06_1A),
                ),
                center = Offset(w * 0.5f, h * 0.34f),
                radius = w * 0.92f,
            ),
        )
    }
}

/**
 * The circle and its gradient share centre and radius. Alpha falls from a to 0.48a at 32% of the
 * radius, 0.14a at 62%, and 0 at the rim. For a = 0.6 that gives 0.288 and 0.084.
 */
private fun DrawScope.drawSoftBlob(
    x: Float,
    y: Float,
    radius: Float,
    color: Color,
    alpha: Float,
) {
    // This keeps the colour alpha in range. Blob 1 at s = 1.35 peaks near 0.55 × 1.35 × 1.135 ≈
    // 0.84.
    val a = alpha.coerceIn(0f, 1f)
    drawCircle(
        radius = radius,
        center = Offset(x, y),
        brush = Brush.radialGradient(
            colorStops = arrayOf(
                0f to color.copy(alpha = a),
                0.32f to color.copy(alpha = a * 0.48f),
                0.62f to color.copy(alpha = a * 0.14f),
                1f to Color.Transparent,
            ),
            center = Offset(x, y),
            radius = radius,
        ),
    )
}

/**
 * Scales the content between 1 and 1.06, taking 20 s each way and reversing. When paused, the
 * tween shortens to 1 ms and the scale is held at 1.
 */
@Composable
fun Modifier.kenBurns(paused: Boolean): Modifier {
    val transition = rememberInfiniteTransition(label = "kenBurns")
    val zoom by transition.animateFloat(
        initialValue = 1f,
        targetValue = 1.06f,
        animationSpec = infiniteRepeatable(
            animation = tween(if (paused) 1 else 20_000),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "kenZoom",
    )
    // zoom is read inside the layer block, so each animation frame updates only the layer's scale.
    return this.graphicsLayer {
        val z = if (paused) 1f else zoom
        scaleX = z
        scaleY = z
    }
}
