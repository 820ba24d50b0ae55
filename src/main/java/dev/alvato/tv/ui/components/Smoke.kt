/*
 * Paints five coloured radial-gradient ellipses across the whole canvas, each positioned, tilted,
 * stretched and faded by sines of one shared phase value in 0..1. That phase comes from a 60 s
 * linear transition that restarts at 0, or is pinned to a constant when paused. The wisp table
 * supplies every per-wisp number, as fractions of the canvas for position, orbit and radius and as
 * degrees for spin, so the drawing adapts to any canvas size.
 */
package dev.alvato.tv.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.scale
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

// Several large translucent wisps drifting on slow Lissajous paths, driven by
// one infinite transition and frozen on a still frame while paused.

private data class Wisp(
    val color: Color, val cx: Float, val cy: Float, val r: Float, val stretch: Float,
    val alpha: Float, val speed: Float, val phase: Float,
    val orbitX: Float, val orbitY: Float, val spin: Float,
)

// Five wisps, each with its own colour, base position, drift, size and phase.
private val Wisps =
    listOf(
        Wisp(Color(0xFF4F7CFF), 0.22f, 0.70f, 0.42f, 2.4f, 0.30f, 1.0f, 0.0f, 0.080f, 0.060f, 18f),
        Wisp(Color(0xFF9B6BFF), 0.62f, 0.38f, 0.40f, 2.1f, 0.26f, 0.8f, 1.7f, 0.100f, 0.050f, -14f),
        Wisp(Color(0xFFFF6AD5), 0.84f, 0.80f, 0.34f, 2.6f, 0.18f, 1.2f, 3.1f, 0.070f, 0.070f, 24f),
        Wisp(Color(0xFF6AA8FF), 0.48f, 0.12f, 0.30f, 2.8f, 0.16f, 0.9f, 4.4f, 0.090f, 0.040f, -8f),
        Wisp(Color(0xFFB478FF), 0.08f, 0.22f, 0.30f, 2.2f, 0.14f, 1.1f, 5.2f, 0.060f, 0.060f, 30f),
    )

@Composable
fun SmokeLayer(
    paused: Boolean? = null,
    modifier: Modifier = Modifier,
    /** Multiplier on each wisp's alpha; the result is clamped to 0..1. */
    intensity: Float = 1f,
) {
    /**
     * An explicit paused argument wins, and null falls back to LocalAuroraPaused.
     */
    val p = paused ?: LocalAuroraPaused.current
    // A 60 s loop.
    val phase =
        if (p) {
            // A fixed phase makes the paused frame a still image; 0.18 gives t ≈ 1.131 rad.
            0.18f
        } else {
            // The transition is only called in this branch, so pausing drops it from composition
            // and resuming starts it again from phase 0.
            rememberInfiniteTransition(label = "smoke").animateFloat(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(tween(60_000, easing = LinearEasing), RepeatMode.Restart),
                label = "smokePhase",
            ).value
        }
    Canvas(modifier = modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height
        // Maps the 0..1 phase onto 0..2π radians, which every sine and cosine below shares.
        val t = (2f * phase * PI).toFloat()
        for (wsp in Wisps) {
            // Sinusoidal drift around each wisp's base position.
            val x = (wsp.cx + wsp.orbitX * sin(wsp.speed * t + wsp.phase)) * w
            // The y drift runs at 0.8 times the x rate, so x and y fall out of step and trace a
            // Lissajous curve; at t = 0 the first wisp sits at (0.22w, 0.76h).
            val y = (wsp.cy + wsp.orbitY * cos(wsp.speed * t * 0.8f + wsp.phase)) * h
            // The radius scales with width only, so on a 1920-wide canvas the first wisp's radius
            // is 0.42 × 1920 = 806.4 px.
            val r = wsp.r * w
            // A faint breath on the alpha, at a different rate than the drift.
            val a = (wsp.alpha * (0.85f + 0.15f * sin(wsp.speed * t * 1.3f + wsp.phase)) * intensity).coerceIn(0f, 1f)
            // Rotation in degrees: the base spin plus a ±10° sway at half the base rate.
            val rot = wsp.spin + 10f * sin(t * 0.5f + wsp.phase)
            val center = Offset(x, y)
            // Rotate wraps scale, so the circle is first stretched along its own x axis and then
            // tilted, giving an ellipse angled by rot; swapping the order would rotate a circle
            // and stretch it horizontally instead.
            rotate(rot, pivot = center) {
                scale(wsp.stretch, 1f, pivot = center) {
                    // The gradient falls from a through 0.55a and 0.16a to transparent at the
                    // radius, so the ellipse has no visible rim.
                    drawCircle(
                        brush =
                            Brush.radialGradient(
                                colorStops =
                                    arrayOf(
                                        0f to wsp.color.copy(alpha = a),
                                        0.35f to wsp.color.copy(alpha = a * 0.55f),
                                        0.70f to wsp.color.copy(alpha = a * 0.16f),
                                        1f to Color.Transparent,
                                    ),
                                center = center,
                                radius = r,
                            ),
                        radius = r,
                        center = center,
                    )
                }
            }
        }
    }
}
