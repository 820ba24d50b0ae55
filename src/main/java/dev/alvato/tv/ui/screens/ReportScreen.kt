/*
 * Shows a diagnostics report as one or more QR codes on a TV screen, with the current page's text
 * previewed beside it. The report text is built from the device maker, model and Android version
 * and then split into pages by DiagLog.pages. The current page index is kept in local state, and
 * the visible page is encoded to a bitmap that is rebuilt only when the page text changes.
 * Previous and Next buttons appear only when there is more than one page, and they cycle through
 * the pages with wrap-around.
 */
package dev.alvato.tv.ui.screens

import android.graphics.Bitmap
import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.UiState
import dev.alvato.tv.diag.DiagLog
import dev.alvato.tv.diag.QrEncoder
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.components.GlassPanel
import dev.alvato.tv.ui.theme.Type

@Composable
fun ReportScreen(state: UiState, model: AppViewModel) {
    // Keyed on Unit, so this runs when the screen first enters composition and not on every
    // recomposition.
    LaunchedEffect(Unit) { DiagLog.setScreen("Report") }
    // Remembered without keys, so the report is built once per visit to the screen and is not
    // rebuilt on recomposition.
    val report = remember {
        DiagLog.buildReportText(
            "${Build.MANUFACTURER} ${Build.MODEL}",
            Build.VERSION.RELEASE ?: "?",
            Build.VERSION.SDK_INT,
        )
    }
    val pages = remember { DiagLog.pages(report) }
    val pageState = remember { mutableIntStateOf(0) }
    // If the stored index is out of range, the first page is shown instead.
    val page = pages.getOrElse(pageState.intValue) { pages.first() }
    // Keyed on the page text, so moving from page 1 to page 2 triggers exactly one new encode, and
    // recompositions that leave the page unchanged reuse the bitmap.
    val bmp: Bitmap = remember(page) { QrEncoder.encode(page, 480) }

    Row(
        Modifier.fillMaxSize().padding(40.dp),
        horizontalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        GlassPanel(Modifier.weight(1.1f)) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Diagnostics report", style = Type.title)
                Spacer(Modifier.height(6.dp))
                // The index is zero-based, so it is shown plus one: index 0 of three pages reads
                // "QR page 1 of 3".
                Text(
                    if (pages.size > 1) "QR page ${pageState.intValue + 1} of ${pages.size} — scan with phone camera"
                    else "Scan with phone camera — plain text, no upload",
                    style = Type.meta,
                )
                Spacer(Modifier.height(16.dp))
                Image(bmp.asImageBitmap(), "Diagnostic QR", Modifier.size(320.dp))
                Spacer(Modifier.height(14.dp))
                // Page navigation, wrapping around at both ends
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // With three pages, Previous at index 0 gives (-1).mod(3) = 2, which wraps to
                    // the last page, whereas -1 % 3 would give -1.
                    if (pages.size > 1) {
                        GlassFocusSurface(
                            onClick = { pageState.intValue = (pageState.intValue - 1).mod(pages.size) },
                            cornerRadius = 999.dp,
                        ) {
                            Text("Previous page", style = Type.meta)
                        }
                        // Next at index 2 of three gives 3.mod(3) = 0, which returns to the first
                        // page.
                        GlassFocusSurface(
                            onClick = { pageState.intValue = (pageState.intValue + 1).mod(pages.size) },
                            cornerRadius = 999.dp,
                        ) {
                            Text("Next page", style = Type.meta)
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))
                Text("No Plex tokens · no network upload · open from Settings → Support", style = Type.meta)
            }
        }
        GlassPanel(Modifier.weight(1f).fillMaxHeight()) {
            Column(Modifier.fillMaxSize()) {
                Text("Preview (page ${pageState.intValue + 1})", style = Type.section)
                Spacer(Modifier.height(8.dp))
                // weight(1f) gives the text the remaining column height, and verticalScroll lets a
                // long page scroll inside that space.
                Text(
                    page,
                    Modifier.weight(1f).verticalScroll(rememberScrollState()),
                    style = Type.meta,
                )
            }
        }
    }
}
