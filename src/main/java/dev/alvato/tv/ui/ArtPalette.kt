/*
 * Turns poster artwork into an accent colour and draws that colour as a glow under a focused
 * element. rememberArtTint keeps the colour in state keyed on the path. Its effect loads a tiny
 * bitmap through Coil on the IO dispatcher, then hands it to tintFrom for Palette analysis.
 * Writing the result back into state makes callers recompose with the new colour, which they can
 * pass to paletteLift.
 */
package dev.alvato.tv.ui

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import coil.Coil
import coil.request.ImageRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Derives a tint from a poster's own pixels. The artwork is loaded at 72x40
 * and the tint is remembered per path; a blank path yields [fallback].
 */
@Composable
fun rememberArtTint(path: String?, fallback: Color = Color(0xFF4F7CFF)): Color {
    // Because this is keyed on path, a new path first shows fallback until that path's bitmap has
    // been analysed.
    val tint = remember(path) { mutableStateOf(fallback) }
    val context = LocalContext.current
    val art = LocalArt.current
    LaunchedEffect(path) {
        if (path.isNullOrBlank()) {
            tint.value = fallback
            return@LaunchedEffect
        }
        // When no model is produced for the path, the effect ends and the tint stays at fallback.
        val model = art.model(path, width = 72, height = 40) ?: return@LaunchedEffect
        // Hardware bitmaps are disabled because their pixels cannot be read for Palette analysis.
        // A failed request or a drawable that is not a BitmapDrawable yields null and leaves the
        // tint unchanged.
        val bitmap = withContext(Dispatchers.IO) {
            val request = ImageRequest.Builder(context)
                .data(model).size(72, 40)
                .allowHardware(false).build()
            (Coil.imageLoader(context).execute(request).drawable as? BitmapDrawable)?.bitmap
        } ?: return@LaunchedEffect
        // This runs after withContext returns, back on the effect's own dispatcher rather than IO.
        tint.value = tintFrom(bitmap, fallback)
    }
    return tint.value
}

/**
 * A soft radial glow in [key] drawn behind the element, plus a shadow and a
 * slight upward shift of the element itself. Does nothing when [enabled] is false.
 */
fun Modifier.paletteLift(enabled: Boolean, key: Color): Modifier {
    if (!enabled) return this
    // A graphics layer shifts and shadows the element without changing its measured layout.
    return graphicsLayer { shadowElevation = 22f; translationY = -3f }
        .drawBehind {
            // For a 200x100 element the strip spans x 12 to 188 and y 92 to 114, so it pokes 14
            // below the bottom edge. The gradient is centred at (100, 104) with radius 116 and
            // fades from 0.78 alpha to transparent.
            drawRoundRect(
                brush = Brush.radialGradient(
                    colors = listOf(key.copy(alpha = 0.78f), key.copy(alpha = 0f)),
                    center = Offset(size.width / 2f, size.height + 4f),
                    radius = size.width * 0.58f,
                ),
                topLeft = Offset(size.width * 0.06f, size.height - size.height * 0.08f),
                size = Size(size.width * 0.88f, size.height * 0.22f),
                cornerRadius = CornerRadius(36f, 36f),
            )
        }
}

/**
 * Palette.generate runs synchronously on whatever thread calls it.
 */
private fun tintFrom(bitmap: Bitmap, fallback: Color): Color {
    // Vibrant first, then muted, then the most common colour.
    val palette = androidx.palette.graphics.Palette.from(bitmap)
        .generate()
    val swatch = palette.vibrantSwatch
        ?: palette.mutedSwatch
        ?: palette.dominantSwatch
    // Fallback is used only when Palette finds none of the three swatches.
    return swatch?.let { Color(it.rgb) } ?: fallback
}
