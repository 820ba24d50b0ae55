package dev.alvato.tv.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.darkColorScheme
import dev.alvato.tv.R

/** Dark background. */
val FgBg: Color = Color(0xFF07061A)

/** Muted text. */
val FgMut: Color = Color(0xB8FFFFFF)

/** Very muted text. */
val FgDim: Color = Color(0x73FFFFFF)

/** Default glass surface. */
val FgGlass: Color = Color(0x1FFFFFFF)

/** Strong glass surface. */
val FgGlassStrong: Color = Color(0x2EFFFFFF)

/** Hairline border. */
val FgLine: Color = Color(0x42FFFFFF)

/** Accent color. */
val FgAccent: Color = Color(0xFFB478FF)

/**
 * FgPink fills the secondary slot below; FgBlue is not part of the scheme.
 */
val FgPink: Color = Color(0xFFFF6AD5)
val FgBlue: Color = Color(0xFF508CFF)

/** Pill background and text. */
val FgPill: Color = Color.White
/**
 * Text color of Type.pill; dark against the white FgPill.
 */
val FgPillTxt: Color = Color(0xFF0A0820)

/** Focus border and outer glow. */
val FgFocusBorder: Color = Color(0xFFF0E6FF)
/**
 * Same hue as FgAccent with alpha 0xD9, about 85% opacity (217 of 255).
 */
val FgFocusGlow: Color = Color(0xD9B478FF)

/** Inter font family, bundled as res/font/inter_*. */
val Inter: FontFamily =
    FontFamily(
        Font(R.font.inter_regular, weight = FontWeight.Normal),
        Font(R.font.inter_semibold, weight = FontWeight.SemiBold),
        Font(R.font.inter_bold, weight = FontWeight.Bold),
    )

/**
 * AlvaToTheme — wraps content in the app's dark color scheme and turns
 * off click sounds on the root view.
 */
@Composable
fun AlvaToTheme(content: @Composable () -> Unit) {
    val view = LocalView.current
    // SideEffect keeps the view write out of composition itself and repeats it after every
    // successful recomposition of the theme.
    SideEffect { view.isSoundEffectsEnabled = false }
    // Only these slots are overridden; all others keep the darkColorScheme defaults.
    MaterialTheme(
        colorScheme =
            darkColorScheme(
                primary = FgAccent,
                onPrimary = Color.White,
                secondary = FgPink,
                background = FgBg,
                onBackground = Color.White,
                surface = FgGlass,
                onSurface = Color.White,
            ),
        content = content,
    )
}
