@file:JvmName("HomeScreenKt")

package dev.alvato.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.alvato.tv.ui.components.FrostedPanel
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.theme.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

val LocalNavDown = compositionLocalOf<FocusRequester?> { null }

@Composable
fun UpdateAvailablePrompt(
    versionName: String,
    progress: Float?,
    onUpdateNow: () -> Unit,
    onLater: () -> Unit,
    modifier: Modifier = Modifier
) {
    val updateFocus = remember { FocusRequester() }
    // Put focus on the update button while no download is running
    LaunchedEffect(versionName, progress == null) {
        // Keyed on progress == null rather than progress, so the effect restarts only when a
        // download starts or stops, not on every progress tick.
        if (progress == null) {
            // requestFocus throws when the requester is not attached to a node; runCatching stops
            // that from crashing the prompt.
            runCatching { updateFocus.requestFocus() }
        }
    }
    // The max width is capped first, so the panel is 55% of the capped width: on a 960dp screen,
    // 0.55 × 720 = 396dp.
    FrostedPanel(
        modifier
            .widthIn(max = 720.dp)
            .fillMaxWidth(0.55f)
            .background(Color(0xD9101426), RoundedCornerShape(28.dp)),
        28.dp,
        true
    ) {
        Column(Modifier.padding(horizontal = 28.dp, vertical = 22.dp)) {
            Text(
                "Update available: $versionName",
                style = Type.title.copy(fontSize = 26.sp)
            )
            Spacer(Modifier.height(8.dp))
            if (progress != null) {
                // Percent is truncated, so 0.457 shows 45%.
                Text(
                    if (progress >= 1f) "Opening installer\u2026"
                    else "Downloading\u2026 ${(progress * 100).toInt()}%",
                    style = Type.meta
                )
                Spacer(Modifier.height(12.dp))
                // Progress track with the filled part on top
                Box(
                    Modifier
                        .fillMaxWidth(1f)
                        .height(8.dp)
                        .background(Color(0x33FFFFFF), RoundedCornerShape(99.dp))
                ) {
                    // Clamping keeps the fill inside the track, so 1.2 fills it and a negative
                    // value leaves it empty.
                    Box(
                        Modifier
                            .fillMaxWidth(progress.coerceIn(0f, 1f))
                            .fillMaxHeight()
                            .background(Color.White, RoundedCornerShape(99.dp))
                    )
                }
            } else {
                Text(
                    "A newer TV build is ready. Update now installs with one tap.",
                    style = Type.body
                )
                Spacer(Modifier.height(16.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                    // The requester is attached only while no download runs, which is why focus is
                    // requested only when progress is null.
                    GlassFocusSurface(onUpdateNow, Modifier.focusRequester(updateFocus), 999.dp) {
                        Text("Update now")
                    }
                    GlassFocusSurface(onLater, Modifier, 999.dp) {
                        Text("Later")
                    }
                }
            }
        }
    }
}

/**
 * Locale.US keeps the AM/PM marker in English, giving "3:07 PM" on any device locale.
 */
private fun currentClock(): String {
    return SimpleDateFormat("h:mm a", Locale.US).format(Date())
}
