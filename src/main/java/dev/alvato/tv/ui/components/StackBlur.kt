/*
 * Produces soft blurred bitmaps in software: downscale shrinks a bitmap with filtering, and blur
 * copies its input to a mutable ARGB_8888 bitmap, reads the pixels into an int array, runs three
 * box-blur passes over it and writes the result back. Each box pass blurs rows into a scratch
 * array and then columns back into the original array, so it keeps a running channel sum per line
 * instead of re-adding every window.
 */
package dev.alvato.tv.ui.components

import android.graphics.Bitmap
import kotlin.math.max

object StackBlur {
    /** Blurs an ARGB copy of [src] (or returns [src] if it can't be copied); [radius] clamped to 1..25. */
    fun blur(src: Bitmap, radius: Int): Bitmap {
        // Radius is clamped to 1..25 before use.
        val r = radius.coerceIn(1, 25)
        val w = src.width
        val h = src.height
        val out = src.copy(Bitmap.Config.ARGB_8888, true) ?: return src
        val pix = IntArray(w * h)
        // The row stride equals the width, so a pixel sits at index y * w + x.
        out.getPixels(pix, 0, w, 0, 0, w, h)
        // Three box passes approximate a Gaussian.
        repeat(3) {
            boxBlur(pix, w, h, r)
        }
        out.setPixels(pix, 0, w, 0, 0, w, h)
        return out
    }

    // Separable box blur (sliding window, channel-wise); called thrice by blur()
    // to approximate a Gaussian. Operates on the frame's interleaved ARGB ints.
    private fun boxBlur(pix: IntArray, w: Int, h: Int, r: Int) {
        // Holds the horizontal result; the vertical pass reads it and overwrites pix.
        val tmp = IntArray(pix.size)
        for (y in 0 until h) {
            var ra = 0
            var rr = 0
            var rg = 0
            var rb = 0
            // Primes the window with 2r+1 samples, clamping indices to the edge, so the border
            // pixel repeats; with r = 2 at x = 0 this sums pix[0] three times plus pix[1] and
            // pix[2].
            for (x in -r..r) {
                val c = pix[y * w + x.coerceIn(0, w - 1)]
                // Alpha uses ushr, which shifts in zeros rather than copies of the sign bit.
                ra += c ushr 24 and 0xFF
                rr += c shr 16 and 0xFF
                rg += c shr 8 and 0xFF
                rb += c and 0xFF
            }
            // Division truncates: with r = 1, n = 3 and channel sums of 510, the average is 170.
            val n = 2 * r + 1
            for (x in 0 until w) {
                tmp[y * w + x] =
                    (ra / n shl 24) or (rr / n shl 16) or (rg / n shl 8) or (rb / n)
                // Adds the pixel entering at x+r+1 and drops the one leaving at x−r, so each step
                // costs the same whatever r is.
                val add = pix[y * w + (x + r + 1).coerceIn(0, w - 1)]
                val sub = pix[y * w + (x - r).coerceIn(0, w - 1)]
                ra += (add ushr 24 and 0xFF) - (sub ushr 24 and 0xFF)
                rr += (add shr 16 and 0xFF) - (sub shr 16 and 0xFF)
                rg += (add shr 8 and 0xFF) - (sub shr 8 and 0xFF)
                rb += (add and 0xFF) - (sub and 0xFF)
            }
        }
        // The same sliding window runs down each column of tmp.
        for (x in 0 until w) {
            var ra = 0
            var rr = 0
            var rg = 0
            var rb = 0
            for (y in -r..r) {
                val c = tmp[y.coerceIn(0, h - 1) * w + x]
                ra += c ushr 24 and 0xFF
                rr += c shr 16 and 0xFF
                rg += c shr 8 and 0xFF
                rb += c and 0xFF
            }
            val n = 2 * r + 1
            for (y in 0 until h) {
                pix[y * w + x] =
                    (ra / n shl 24) or (rr / n shl 16) or (rg / n shl 8) or (rb / n)
                val add = tmp[(y + r + 1).coerceIn(0, h - 1) * w + x]
                val sub = tmp[(y - r).coerceIn(0, h - 1) * w + x]
                ra += (add ushr 24 and 0xFF) - (sub ushr 24 and 0xFF)
                rr += (add shr 16 and 0xFF) - (sub shr 16 and 0xFF)
                rg += (add shr 8 and 0xFF) - (sub shr 8 and 0xFF)
                rb += (add and 0xFF) - (sub and 0xFF)
            }
        }
    }

    /** Scales [src] to about [targetWidth] pixels wide, keeping the aspect ratio, at least 8x8. */
    fun downscale(src: Bitmap, targetWidth: Int = 96): Bitmap {
        // max(1, …) keeps a zero width from dividing by zero; 1920×1080 with target 96 gives s =
        // 0.05 and 96×54.
        val s = targetWidth.toFloat() / max(1, src.width)
        // Each side is floored at 8 on its own, so 1000×20 gives 96×8 rather than 96×1, bending
        // the aspect ratio.
        val w = max(8, (src.width * s).toInt())
        val h = max(8, (src.height * s).toInt())
        // The true flag turns on bilinear filtering when scaling.
        return Bitmap.createScaledBitmap(src, w, h, true)
    }
}
