/*
 * Draws a full-screen backdrop image for the given path and transforms it in a graphics layer,
 * scaling by the zoom state and shifting vertically by the parallax offset. invoke builds the
 * layer block, and the block delegates to the static applyZoomLayer, which sets the scale and
 * translation on each layer pass.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import dev.alvato.tv.ui.FgAsyncImage

/**
 * Hero backdrop for one AnimatedContent state: zoomed unless paused and shifted by the parallax offset.
 */
internal class FullBleedHeroLayerContent(
    private val paused: Boolean,
    private val zoom: State<Float>,
    private val parallax: Float,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, path: String) {
        // The block is remembered per paused, zoom state and parallax, so it is reused across
        // recompositions. zoom.value is read inside the layer block, so zoom changes update the
        // layer without rebuilding the lambda.
        val layer = remember<GraphicsLayerScope.() -> Unit>(paused, zoom, parallax) {
            { applyZoomLayer(paused, parallax, zoom, this) }
        }
        FgAsyncImage(
            path,
            1920,
            1080,
            modifier = Modifier.fillMaxSize().graphicsLayer(layer),
        )
    }

    companion object {
        @JvmStatic
        fun applyZoomLayer(
            paused: Boolean,
            parallax: Float,
            zoom: State<Float>,
            layer: GraphicsLayerScope,
        ) {
            // Paused forces scale 1; a zoom of 1.08 gives 1 while paused and 1.08 otherwise.
            layer.scaleX = if (paused) 1f else zoom.value
            layer.scaleY = if (paused) 1f else zoom.value
            // The parallax shift is applied whether or not the image is paused.
            layer.translationY = parallax
        }
    }
}
