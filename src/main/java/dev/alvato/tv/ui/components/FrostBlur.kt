/*
 * Builds a rounded panel by stacking layers in a clipped Box: a tagged empty layer, the optional
 * cropped backdrop at 0.9 alpha, a tinted bordered plate, then the caller's content, each later
 * layer drawing over the earlier ones.
 */
package dev.alvato.tv.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dev.alvato.tv.ui.theme.FgGlass
import dev.alvato.tv.ui.theme.FgGlassStrong
import dev.alvato.tv.ui.theme.FgLine

/**
 * Rounded glass panel: the [backdrop] (when supplied) is drawn under a tinted,
 * outlined plate, followed by [content].
 */
@Composable
fun FrostedPanel(
    modifier: Modifier = Modifier,
    blurRadius: Dp = 28.dp,
    strong: Boolean = true,
    backdrop: Bitmap? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    // blurRadius serves only as the corner radius, so the default gives 28 dp corners.
    val shape = RoundedCornerShape(blurRadius)
    val tint = if (strong) FgGlassStrong else FgGlass
    // Clipping to the shape keeps the cropped backdrop inside the rounded corners.
    Box(modifier.clip(shape)) {
        // Tests find the panel through this size-matching layer.
        Box(Modifier.matchParentSize().testTag("fgFrostedPanel"))
        if (backdrop != null) {
            Image(
                bitmap = backdrop.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
                alpha = 0.9f,
            )
        }
        // Drawn after the image, the tint frosts the backdrop.
        Box(Modifier.matchParentSize().background(tint, shape).border(1.dp, FgLine, shape))
        content()
    }
}
