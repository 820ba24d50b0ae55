package dev.alvato.tv.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import dev.alvato.tv.ui.theme.FgGlassStrong
import dev.alvato.tv.ui.theme.FgLine
import kotlinx.coroutines.launch

/**
 * A focusable glass surface: on focus it scales up and draws a cyan rim, and it
 * can bring itself into view when it gains focus.
 */
@Composable
fun GlassFocusSurface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 16.dp,
    onFocusChanged: ((Boolean) -> Unit)? = null,
    trackFocus: Boolean = false,
    focusedScale: Float = 1.06f,
    // Tinted container and faint white rim; when off, the surface is transparent at rest.
    highlighted: Boolean = true,
    bringIntoView: Boolean = true, // bring the surface into view when it gains focus
    onLongClick: (() -> Unit)? = null,
    // Outer focus glow; every caller that names it turns it off, and none is drawn.
    glow: Boolean = false,
    content: @Composable () -> Unit,
) {
    val shape = RoundedCornerShape(cornerRadius)
    var focused by remember { mutableStateOf(false) }
    // Reads the focus state; the value is not used.
    if (!trackFocus) focused
    // Remembered so the same requester stays attached to the modifier across recompositions.
    val intoView = remember { BringIntoViewRequester() }
    val scope = rememberCoroutineScope()

    // Scale, colours and rim switch to their focused values on focus; highlighted only changes the
    // resting and pressed look.
    Surface(
        onClick = onClick,
        modifier = modifier
            .bringIntoViewRequester(intoView)
            .onFocusChanged {
                focused = it.isFocused
                // Fires on focus loss as well, so callers receive false as well as true.
                onFocusChanged?.invoke(it.isFocused)
                if (it.isFocused && bringIntoView) {
                    // bringIntoView suspends, so it runs in the composition's scope; runCatching
                    // swallows any failure, cancellation included, so an interrupted scroll cannot
                    // crash.
                    scope.launch { runCatching { intoView.bringIntoView() } }
                }
            },
        onLongClick = onLongClick,
        shape = ClickableSurfaceDefaults.shape(shape = shape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (highlighted) Color(0xCC141028) else Color.Transparent,
            focusedContainerColor = if (highlighted) Color(0xF0141028) else Color.Transparent,
            pressedContainerColor = if (highlighted) Color(0xE61A1030) else Color(0x14FFFFFF),
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = focusedScale),
        border = ClickableSurfaceDefaults.border(
            border = Border(
                border = BorderStroke(
                    if (highlighted) 1.dp else 0.dp,
                    if (highlighted) Color(0x33FFFFFF) else Color.Transparent,
                ),
                shape = shape,
            ),
            focusedBorder = Border(
                border = BorderStroke(3.dp, Color(0xFF5CE1FF)),
                shape = shape,
            ),
        ),
    ) {
        content()
    }
}

/**
 * Non-interactive rounded panel; the 1dp FgLine rim is always drawn, and showBorder only adds 22dp
 * of inner padding.
 */
@Composable
fun GlassPanel(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 28.dp,
    showBorder: Boolean = true,
    content: @Composable () -> Unit,
) {
    // One shape serves clip and rim, and drawRoundRect uses the same radius, so tint and rim
    // corners match; 28.dp at density 2 gives 56px.
    val shape = RoundedCornerShape(cornerRadius)
    // Order matters: clip first keeps the gradient inside the rounded shape, the rim is drawn over
    // the tint, and padding comes last so only content is inset.
    Box(
        modifier = modifier
            .clip(shape)
            .drawBehind {
                // One surface tint plus a diagonal gradient wash on top.
                drawRoundRect(
                    color = FgGlassStrong,
                    cornerRadius = CornerRadius(cornerRadius.toPx()),
                )

                // Diagonal white-to-violet gradient over the tint.
                drawRoundRect(
                    brush = Brush.linearGradient(
                        listOf(
                            Color(0x55FFFFFF),
                            Color(0x18FFFFFF),
                            Color(0x33B478FF),
                        ),
                    ),
                    cornerRadius = CornerRadius(cornerRadius.toPx()),
                    alpha = 0.95f,
                )
            }
            .border(1.dp, FgLine, shape)
            .then(if (showBorder) Modifier.padding(22.dp) else Modifier),
    ) {
        content()
    }
}
