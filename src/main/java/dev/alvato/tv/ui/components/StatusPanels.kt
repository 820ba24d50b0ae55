/*
 * Three status composables, each drawn as a glass-styled surface using the shared `Type` text
 * styles. `ErrorPanel` shows a failure message with two action buttons that hand control back
 * through the caller's callbacks. `LoadingPanel` is a plain text-only loading card.
 * `GlassLoadingGrid` is a skeleton screen: one infinite transition drives both a rotating spinner
 * and a pulsing fill on every placeholder tile.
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
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import dev.alvato.tv.ui.theme.Type

/**
 * Holds no state. Each button press only invokes the matching lambda, so the caller owns any retry
 * or report logic and any state change that follows it.
 */
@Composable
fun ErrorPanel(message: String, onRetry: () -> Unit, onReport: () -> Unit) {
    GlassPanel(Modifier.fillMaxWidth().padding(48.dp)) {
        Column {
            Text("Something went wrong", style = Type.title)
            Spacer(Modifier.height(8.dp))
            Text(message, style = Type.body)
            Spacer(Modifier.height(16.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The radius is far larger than the button height. How that is rendered depends on
                // `GlassFocusSurface`, which receives it as given.
                GlassFocusSurface(onClick = onRetry, cornerRadius = 999.dp) {
                    Text("Retry", Modifier.padding(horizontal = 18.dp, vertical = 10.dp), style = Type.meta)
                }
                GlassFocusSurface(onClick = onReport, cornerRadius = 999.dp) {
                    Text("Open Report", Modifier.padding(horizontal = 18.dp, vertical = 10.dp), style = Type.meta)
                }
            }
        }
    }
}

@Composable
fun LoadingPanel(message: String = "Loading…") {
    GlassPanel(Modifier.fillMaxWidth().padding(48.dp)) {
        Text(message, style = Type.body)
    }
}

/**
 * The grid's size comes entirely from `rows` and `columns`. If either is zero or negative,
 * `repeat` runs no times, leaving only the spinner and the message.
 */
@Composable
fun GlassLoadingGrid(
    message: String = "Loading…",
    columns: Int = 6,
    rows: Int = 3,
    aspectRatio: Float = 1f,
    modifier: Modifier = Modifier,
) {
    // Both animations share this one transition, so they run for as long as the composable stays
    // in the composition.
    val infinite = rememberInfiniteTransition(label = "skeleton")
    // Alpha runs 0.10 to 0.22 over 900 ms and then reverses, so one full brighten-and-dim cycle
    // takes 1800 ms. It is read while building the tile modifiers, so the grid recomposes on every
    // animation frame.
    val pulse by infinite.animateFloat(
        initialValue = 0.10f,
        targetValue = 0.22f,
        animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
        label = "pulse",
    )
    // Linear easing with a restart from 0 gives a constant speed of about 327 degrees per second,
    // with no visible jump when 360 wraps back to 0.
    val spin by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(1_100, easing = LinearEasing), RepeatMode.Restart),
        label = "spin",
    )
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 14.dp, vertical = 10.dp)
            .semantics {
                contentDescription = message
                testTag = "fg-loading"
            },
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Spinner: a sweep-gradient stroke rotated around its center.
            Canvas(Modifier.size(22.dp)) {
                // `spin` is read only inside this draw block, so each new angle redraws the canvas
                // without recomposing it.
                rotate(spin) {
                    // The first gradient stop has zero alpha, which leaves a transparent tail at
                    // the start of the sweep.
                    drawRect(
                        brush = Brush.sweepGradient(
                            listOf(
                                Color(0x007AD7FF),
                                Color(0xFF7AD7FF),
                                Color(0xFFB388FF),
                                Color(0xFFFF8AD4),
                            ),
                        ),
                        style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round),
                    )
                }
            }
            Spacer(Modifier.width(12.dp))
            Text(message, style = Type.body)
        }
        Spacer(Modifier.height(14.dp))
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            repeat(rows) {
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                    repeat(columns) {
                        // Equal weights split each row's width evenly after the 13dp gaps are
                        // removed. For example, 6 columns in a 1000dp row gives (1000 − 5×14) / 6
                        // = 155dp per tile. `aspectRatio` then sets the height as width divided by
                        // the ratio.
                        Box(
                            Modifier
                                .weight(1f)
                                .aspectRatio(aspectRatio)
                                .background(Color.White.copy(alpha = pulse), RoundedCornerShape(16.dp))
                                .border(1.dp, Color(0x26FFFFFF), RoundedCornerShape(16.dp)),
                        )
                    }
                }
            }
        }
    }
}
