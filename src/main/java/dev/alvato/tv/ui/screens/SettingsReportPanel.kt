/*
 * Draws the report-issue entry of the settings screen as one glass link, left-aligned in a padded,
 * full-width box, which passes Dest.Report to onGo when clicked. It takes chain position 5 through
 * link, the highest index any settings panel here uses, and matches the customize entry's layout
 * and 12.dp shape.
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

/** Report-issue panel: single link into the report screen. */
@Composable
internal fun SettingsReportPanel(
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
        GlassFocusSurface(
            onClick = { onGo(Dest.Report) },
            modifier = link(chain, navFocus, 5),
            shape = 12.dp,
        ) { QuietPill("Report an issue  →") }
    }
}
