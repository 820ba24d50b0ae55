/*
 * Computes screen-edge insets in dp for a TV layout, scaled to screen size and to a user-chosen
 * ScreenArea. Each axis takes a fraction of the screen dimension but never drops below a fixed
 * minimum for the area. The composable wrappers read the configuration and LocalScreenArea, so
 * callers only pick an area. next, fromName and label let a setting cycle, restore and display
 * that choice.
 */
package dev.alvato.tv.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Minimum distance from each screen edge for primary content. */
object TvSafe {
    val horizontalMin: Dp = 48.dp
    val verticalMin: Dp = 36.dp
    val focusGutter: Dp = 18.dp

    /** Horizontal inset in dp: a share of the screen width, but never below the area's minimum. */
    fun horizontalDp(screenWidthDp: Int, area: ScreenArea): Int {
        // The minimum wins on small screens.
        val minimum = when (area) {
            ScreenArea.COMPACT -> 40
            ScreenArea.STANDARD -> 64
            ScreenArea.WIDE -> 88
        }
        val fraction = when (area) {
            ScreenArea.COMPACT -> 0.045f
            ScreenArea.STANDARD -> 0.06f
            ScreenArea.WIDE -> 0.08f
        }
        // toInt truncates, so a 1920-dp width in STANDARD gives 115 (115.2), while 960 dp in
        // COMPACT gives 43.
        return maxOf(minimum, (screenWidthDp * fraction).toInt())
    }

    @Composable
    fun horizontal(): Dp =
        horizontalDp(LocalConfiguration.current.screenWidthDp, LocalScreenArea.current).dp

    /** Vertical inset in dp: a share of the screen height, but never below the area's minimum. */
    fun verticalDp(screenHeightDp: Int, area: ScreenArea): Int {
        val minimum = when (area) {
            ScreenArea.COMPACT -> 28
            ScreenArea.STANDARD -> 40
            ScreenArea.WIDE -> 56
        }
        val fraction = when (area) {
            ScreenArea.COMPACT -> 0.04f
            ScreenArea.STANDARD -> 0.055f
            ScreenArea.WIDE -> 0.075f
        }
        // For example, a 1080-dp height in WIDE gives 81, above the 56 minimum.
        return maxOf(minimum, (screenHeightDp * fraction).toInt())
    }

    @Composable
    fun vertical(): Dp =
        verticalDp(LocalConfiguration.current.screenHeightDp, LocalScreenArea.current).dp

    @Composable
    fun paddingValues(): PaddingValues {
        val horizontal = horizontal()
        val vertical = vertical()
        // The same inset is used on opposite edges, so content stays centered.
        return PaddingValues(
            start = horizontal,
            top = vertical,
            end = horizontal,
            bottom = vertical,
        )
    }

    /**
     * Cycles through the three areas and wraps from WIDE back to COMPACT.
     */
    fun next(area: ScreenArea): ScreenArea = when (area) {
        ScreenArea.COMPACT -> ScreenArea.STANDARD
        ScreenArea.STANDARD -> ScreenArea.WIDE
        ScreenArea.WIDE -> ScreenArea.COMPACT
    }

    /**
     * Only the exact lowercase names match; null or any other text falls back to STANDARD.
     */
    fun fromName(name: String?): ScreenArea = when (name) {
        "compact" -> ScreenArea.COMPACT
        "wide" -> ScreenArea.WIDE
        else -> ScreenArea.STANDARD
    }

    fun label(area: ScreenArea): String = when (area) {
        ScreenArea.COMPACT -> "Compact"
        ScreenArea.STANDARD -> "Standard"
        ScreenArea.WIDE -> "Wide"
    }

}
