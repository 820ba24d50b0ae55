/*
 * Draws the given label as composable content, centred in a full-height box with 22dp padding on
 * each side.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import dev.alvato.tv.ui.theme.Type

class SkipPillContent(private val label: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // fillMaxHeight keeps the label centred at the parent's height, while the width follows
        // the text plus padding.
        Box(
            modifier = Modifier.fillMaxHeight().padding(horizontal = 22.dp),
            contentAlignment = Alignment.Center
        ) {
            // copy keeps every other Type.meta setting and changes only the font size, to 18sp.
            Text(
                text = label,
                style = Type.meta.copy(fontSize = 18.sp)
            )
        }
    }
}
