package dev.alvato.tv.ui.screens

import android.graphics.Bitmap

/**
 * True when artwork shows nothing: every pixel of an 8x8 grid spread over the bitmap is the same
 * colour (all transparent included). FgCoverImage then moves on to the next candidate.
 */
fun isBlankArt(bitmap: Bitmap): Boolean {
    val first = bitmap.getPixel(0, 0)
    for (i in 0 until 8) {
        for (j in 0 until 8) {
            if (bitmap.getPixel(i * (bitmap.width - 1) / 7, j * (bitmap.height - 1) / 7) != first) return false
        }
    }
    return true
}
