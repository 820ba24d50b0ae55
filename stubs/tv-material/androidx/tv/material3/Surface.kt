// Stand-in for androidx.tv.material3.Surface (the clickable form), ClickableSurfaceDefaults and
// Border (androidx.tv:tv-material is served by no registry here), built on Compose foundation:
// a box that takes focus and clicks (D-pad centre / Enter), and while focused or pressed takes the
// matching container colour and border, and while focused the focused scale. A TV has no touch
// mode, so the surface takes focus in any input mode (a host such as Robolectric starts in touch
// mode, where a plain clickable would not).
package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

class Border(val border: BorderStroke, val shape: Shape) {
    companion object {
        val None = Border(BorderStroke(0.dp, Color.Transparent), RectangleShape)
    }
}

class ClickableSurfaceShape(val shape: Shape)

class ClickableSurfaceColors(
    val containerColor: Color,
    val focusedContainerColor: Color,
    val pressedContainerColor: Color,
)

class ClickableSurfaceScale(val focusedScale: Float)

class ClickableSurfaceBorder(val border: Border, val focusedBorder: Border, val pressedBorder: Border)

object ClickableSurfaceDefaults {
    fun shape(shape: Shape) = ClickableSurfaceShape(shape)

    fun colors(containerColor: Color, focusedContainerColor: Color, pressedContainerColor: Color) =
        ClickableSurfaceColors(containerColor, focusedContainerColor, pressedContainerColor)

    fun scale(focusedScale: Float) = ClickableSurfaceScale(focusedScale)

    fun border(border: Border, focusedBorder: Border, pressedBorder: Border = focusedBorder) =
        ClickableSurfaceBorder(border, focusedBorder, pressedBorder)
}

@Composable
fun Surface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    shape: ClickableSurfaceShape,
    colors: ClickableSurfaceColors,
    scale: ClickableSurfaceScale,
    border: ClickableSurfaceBorder,
    content: @Composable BoxScope.() -> Unit,
) {
    val interactions = remember { MutableInteractionSource() }
    val focused by interactions.collectIsFocusedAsState()
    val pressed by interactions.collectIsPressedAsState()
    val edge = if (pressed) border.pressedBorder else if (focused) border.focusedBorder else border.border
    val fill = if (pressed) colors.pressedContainerColor
    else if (focused) colors.focusedContainerColor else colors.containerColor
    Box(
        modifier
            .graphicsLayer {
                scaleX = if (focused) scale.focusedScale else 1f
                scaleY = scaleX
            }
            .border(edge.border, edge.shape)
            .clip(shape.shape)
            .background(fill)
            .focusProperties { canFocus = true }
            .combinedClickable(interactions, null, onLongClick = onLongClick, onClick = onClick),
        propagateMinConstraints = true,
        content = content,
    )
}
