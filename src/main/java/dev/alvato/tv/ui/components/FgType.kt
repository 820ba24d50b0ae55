package dev.alvato.tv.ui.components

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import dev.alvato.tv.ui.theme.Inter

/** Text styles of the UI, all set in the Inter family. */
object FgType {
    // Sizes step down 40, 26, 19, 15, 16, 15, 14, 13. Only display sets a letter spacing, -0.4.
    val display: TextStyle =
        TextStyle(color = FgInk.text, fontSize = 40.sp, fontWeight = FontWeight.SemiBold, fontFamily = Inter, letterSpacing = (-0.4).sp)
    val title: TextStyle = TextStyle(color = FgInk.text, fontSize = 26.sp, fontWeight = FontWeight.SemiBold, fontFamily = Inter)
    val section: TextStyle = TextStyle(color = FgInk.text, fontSize = 19.sp, fontWeight = FontWeight.SemiBold, fontFamily = Inter)
    val label: TextStyle = TextStyle(color = FgInk.text, fontSize = 15.sp, fontWeight = FontWeight.Medium, fontFamily = Inter)
    // From rowTitle on, each style also sets a line height.
    val rowTitle: TextStyle =
        TextStyle(color = FgInk.text, fontSize = 16.sp, fontWeight = FontWeight.Medium, fontFamily = Inter, lineHeight = 21.sp)
    // body and meta take sub ink and caption takes dim. All the other styles take text.
    val body: TextStyle =
        TextStyle(color = FgInk.sub, fontSize = 15.sp, fontWeight = FontWeight.Normal, fontFamily = Inter, lineHeight = 21.sp)
    val meta: TextStyle =
        TextStyle(color = FgInk.sub, fontSize = 14.sp, fontWeight = FontWeight.Normal, fontFamily = Inter, lineHeight = 19.sp)
    val caption: TextStyle =
        TextStyle(color = FgInk.dim, fontSize = 13.sp, fontWeight = FontWeight.Normal, fontFamily = Inter, lineHeight = 17.sp)
}
