package dev.alvato.tv.ui.components

import androidx.compose.ui.graphics.Color

/**
 * File-private; being a data class gives value equality and copy().
 */
private data class Wisp(
    val color: Color, val cx: Float, val cy: Float, val r: Float, val stretch: Float,
    val alpha: Float, val speed: Float, val phase: Float,
    val orbitX: Float, val orbitY: Float, val spin: Float,
)
