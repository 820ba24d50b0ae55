/*
 * Draws the customize entry of the settings screen as one focusable glass link. It sits
 * left-aligned in a padded, full-width box, and a click passes Dest.Customize to the caller's onGo
 * callback.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import dev.alvato.tv.Dest
import dev.alvato.tv.ui.components.GlassFocusSurface

/** Customize entry panel: a single link into the customize theme screen. */
@Composable
internal fun SettingsCustomizePanel(
    onGo: (Dest) -> Unit,
    chain: List<FocusRequester>,
    navFocus: FocusRequester,
) {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 22.dp, vertical = 16.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // Takes chain position 4, after the playback panel's 1 to 3 and before the report panel's
        // 5.
        GlassFocusSurface(
            onClick = { onGo(Dest.Customize) },
            modifier = link(chain, navFocus, 4),
            shape = 12.dp,
        ) { QuietPill("Customize theme  →") }
    }
}
