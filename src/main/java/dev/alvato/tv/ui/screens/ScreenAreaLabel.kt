/*
 * Shows the given screen-area text after a "Screen area:" prefix, in padded meta style, with no
 * checks on its value.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import dev.alvato.tv.ui.theme.Type

@Composable
fun ScreenAreaLabel(screenAreaLabel: String) {
    Text("Screen area: $screenAreaLabel", Modifier.padding(horizontal = 14.dp, vertical = 10.dp), style = Type.meta)
}
