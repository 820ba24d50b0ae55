/*
 * Draws a label–value row. The white label keeps its one-line natural width, a 14dp spacer
 * follows, and the value fills the rest, right-aligned and ellipsized when too long. Both texts
 * copy Type.meta and change only color and size.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.alvato.tv.ui.theme.Type

internal class ValueRowContent(
    private val label: String,
    private val value: String,
) {
    @Composable
    operator fun invoke() {
        val modifier = Modifier
        val padded = modifier.fillMaxWidth(1.0f).padding(horizontal = 12.dp, vertical = 10.dp)
        val centerVertically = Alignment.CenterVertically
        // Emit the row layout node
        Row(padded, verticalAlignment = centerVertically) {
            val type = Type
            val meta = type.meta
            val labelSize = 16.sp
            // With softWrap off and no weight, the label is measured first at full width, so a
            // long label squeezes the value rather than being cut itself.
            Text(label, softWrap = false, maxLines = 1, style = meta.copy(color = Color.White, fontSize = labelSize))
            Spacer(modifier.width(14.dp))
            val valueMeta = type.meta
            val valueSize = 15.sp
            // End alignment pushes a short value to the right edge, because its Text is stretched
            // by the weight below.
            val valueStyle = valueMeta.copy(color = Color(0xFF8FE3FF), fontSize = valueSize, textAlign = TextAlign.End)
            // fill = true makes the value take exactly the leftover width; for example, a 400dp
            // row minus 24dp padding, a 120dp label and the 14dp spacer leaves 242dp.
            Text(value, Modifier.weight(1.0f, true), overflow = TextOverflow.Ellipsis, maxLines = 1, style = valueStyle)
        }
    }
}
