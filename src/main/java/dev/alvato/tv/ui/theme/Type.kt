/*
 * Defines the shared text styles for the TV screens, all in the theme's Inter family and coloured
 * white or in the theme's muted tones. Screens use them as they are or copy them with overrides;
 * the sign-in screen, for example, enlarges hero to 72sp with wide letter spacing.
 * roomForDescenders derives a copy of any style with a taller line height and font padding turned
 * on.
 */
package dev.alvato.tv.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/** Text styles used across the TV screens. */
object Type {
    val hero: TextStyle = TextStyle(
        color = Color.White,
        fontSize = 64.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = Inter,
        letterSpacing = 0.5.sp,
    )

    val title: TextStyle = TextStyle(
        color = Color.White,
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = Inter,
    )

    val section: TextStyle = TextStyle(
        color = Color.White,
        fontSize = 22.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = Inter,
    )

    val body: TextStyle = TextStyle(
        color = FgMut,
        fontSize = 18.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = Inter,
    )

    /**
     * meta is larger than body (20sp against 18sp) and uses a medium weight; the sign-in screen
     * uses it for its error line.
     */
    val meta: TextStyle = TextStyle(
        color = FgMut,
        fontSize = 20.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = Inter,
    )

    val card: TextStyle = TextStyle(
        color = Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = Inter,
        letterSpacing = 0.6.sp,
    )

    val cardEp: TextStyle = TextStyle(
        color = FgMut,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = Inter,
    )

    val clock: TextStyle = TextStyle(
        color = Color(0xEBFFFFFF),
        fontSize = 22.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = Inter,
    )

    /**
     * pill and pillGhost differ only in colour: pill uses the dark FgPillTxt to match the white
     * FgPill background, and pillGhost keeps white text.
     */
    val pill: TextStyle = TextStyle(
        color = FgPillTxt,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = Inter,
    )

    val pillGhost: TextStyle = TextStyle(
        color = Color.White,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = Inter,
    )

    /**
     * Returns a copy with font padding included and, unless [lineHeight] is
     * given, a line height of 1.45x the font size (or the style's own line
     * height when no font size is set).
     */
    fun TextStyle.roomForDescenders(lineHeight: TextUnit = TextUnit.Unspecified): TextStyle {
        // The line height is the explicit argument if one is given, otherwise 1.45 times the font
        // size, otherwise the style's own line height. For example, a 20sp style called with no
        // argument gets 29sp, and a style with neither value keeps an unspecified line height.
        var resolved = lineHeight
        if (resolved == TextUnit.Unspecified) {
            resolved =
                if (fontSize != TextUnit.Unspecified) (fontSize.value * 1.45f).sp else this.lineHeight
        }
        // copy keeps every other field, so colour, weight and family carry over from the receiver.
        return copy(lineHeight = resolved, platformStyle = PlatformTextStyle(includeFontPadding = true))
    }
}
