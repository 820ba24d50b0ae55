/*
 * Draws one option row with three parts: a fixed 24dp check column, a label that takes the
 * remaining width, and an optional trailing detail taken from details at index. All three texts
 * copy Type.meta and change only color and size; the check and detail share one color, and the
 * label is white.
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.alvato.tv.ui.theme.Type

internal class OptionPickerItemContent(
    private val on: Boolean,
    private val label: String,
    private val details: List<String>,
    private val index: Int,
) {
    @Composable
    operator fun invoke() {
        val modifier = Modifier
        val fullWidth = modifier.fillMaxWidth(1.0f)
        // Held as a Float so the same 12 serves both the row's horizontal padding and the gap
        // before the detail.
        val horizontalPadding = 12f
        val padded = fullWidth.padding(horizontal = horizontalPadding.dp, vertical = 10.dp)
        val centerVertically = Alignment.CenterVertically
        // Emit the row layout node
        Row(padded, verticalAlignment = centerVertically) {
            // When off, the empty string still fills the 24dp width, so labels line up whether or
            // not a row is checked.
            val check = if (on) "\u2713" else ""
            val type = Type
            val meta = type.meta
            val checkSize = 16.sp
            val checkStyle = meta.copy(color = Color(0xFF8FE3FF), fontSize = checkSize)
            Text(check, modifier.width(24.dp), style = checkStyle)
            val labelMeta = type.meta
            val labelSize = 16.sp
            val labelStyle = labelMeta.copy(color = Color.White, fontSize = labelSize)
            // weight(1f, fill = true) gives the label whatever width the check column and detail
            // leave, so a long label is cut with an ellipsis instead of pushing the detail off the
            // row.
            Text(label, Modifier.weight(1.0f, true), overflow = TextOverflow.Ellipsis, maxLines = 1, style = labelStyle)
            // getOrNull yields null for a negative index, an index past the end or an empty list,
            // and then neither spacer nor detail is drawn; for example, index 3 with two details
            // shows only check and label.
            val detail = details.getOrNull(index)
            if (detail != null) {
                Spacer(modifier.width(horizontalPadding.dp))
                val detailMeta = type.meta
                val detailSize = 15.sp
                Text(detail, softWrap = false, maxLines = 1, style = detailMeta.copy(color = Color(0xFF8FE3FF), fontSize = detailSize))
            }
        }
    }
}
