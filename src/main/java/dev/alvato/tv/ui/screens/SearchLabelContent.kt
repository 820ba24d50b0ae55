/*
 * Builds a composable lambda that shows a label centred in a full-width box that is 48 dp tall,
 * with an FgGlass background clipped to 12 dp rounded corners.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import dev.alvato.tv.ui.theme.FgGlass
import dev.alvato.tv.ui.theme.Type

internal fun SearchLabelContent(label: String): @Composable () -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(FgGlass, RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // The meta text style is copied with only the font size changed to 18 sp, so its other
        // attributes are kept.
        Text(
            label,
            style = Type.meta.copy(fontSize = 18.sp),
        )
    }
}
