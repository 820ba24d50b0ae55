/*
 * Fixed Compose colours: mostly white at differing ARGB alphas for text and fills, plus one dark
 * ink and one accent.
 */
package dev.alvato.tv.ui.components

import androidx.compose.ui.graphics.Color

/** Colour tokens of the UI. */
object FgInk {
    val text: Color = Color.White
    val sub: Color = Color(0xB8FFFFFF)
    val dim: Color = Color(0x85FFFFFF)
    val rest: Color = Color(0x17FFFFFF)
    val restStrong: Color = Color(0x2BFFFFFF)
    val hairline: Color = Color(0x24FFFFFF)
    val rowFocus: Color = Color(0x29FFFFFF)
    /**
     * Text and icons on the white fill of focused buttons and chips use this.
     */
    val onWhite: Color = Color(0xFF0B0A1C)
    val accent: Color = Color(0xFF8FE3FF)
}
