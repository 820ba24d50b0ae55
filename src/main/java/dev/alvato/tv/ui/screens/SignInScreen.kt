/*
 * Renders the sign-in panel that shows a short link code and starts a code request when the screen
 * appears. Everything it shows comes from the UiState passed in: it reads only pinCode, pinBusy
 * and pinError. It reports actions through the two callbacks, so the caller runs the request and
 * must recompose with new state for the code, placeholder or error to change.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import dev.alvato.tv.UiState
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.components.GlassPanel
import dev.alvato.tv.ui.theme.Type

/**
 * Sign-in screen showing the Plex link PIN.
 *
 * On first composition the PIN flow is started unless a code is already shown
 * or a request is in flight.
 */
@Composable
fun SignInScreen(
    st: UiState,
    onStartPin: () -> Unit,
    onDemo: () -> Unit,
) {
    // Keyed on Unit, this effect runs once each time the screen enters composition and reads st as
    // it was then. Later state changes do not re-run it, so a request that fails afterwards is not
    // started again by this effect.
    LaunchedEffect(Unit) {
        if (st.pinCode == null && !st.pinBusy) onStartPin()
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        GlassPanel(modifier = Modifier.width(720.dp)) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(text = "FATAL GLASS", style = Type.hero.copy(fontSize = 40.sp))
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "On your phone, open plex.tv/link and enter this code",
                    textAlign = TextAlign.Center,
                    style = Type.body,
                )
                Spacer(modifier = Modifier.height(28.dp))

                // Shows at most the first four characters of the code, so "AB12CD" appears as
                // "AB12". With no code, the dot placeholder marks a request in flight and the
                // dashes mark the idle state.
                val digits =
                    st.pinCode?.take(4)
                        ?: if (st.pinBusy) "\u00b7\u00b7\u00b7\u00b7" else "\u2014\u2014\u2014\u2014"
                Text(
                    text = digits,
                    textAlign = TextAlign.Center,
                    style = Type.hero.copy(fontSize = 72.sp, letterSpacing = 16.sp),
                )

                Spacer(modifier = Modifier.height(12.dp))
                // The error line appears only when pinError is set, and the spacers keep their
                // fixed heights, so the buttons move down by the error's height while it shows.
                if (st.pinError != null) {
                    Text(text = st.pinError!!, textAlign = TextAlign.Center, style = Type.meta)
                }

                Spacer(modifier = Modifier.height(24.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // This button calls onStartPin directly, without the pinCode and pinBusy check
                    // the effect applies, so a press during a running request goes straight to the
                    // caller.
                    GlassFocusSurface(onClick = onStartPin) {
                        Text(
                          text = "Get new code",
                          modifier = Modifier.padding(horizontal = 24.dp, vertical = 14.dp),
                          style = Type.section,
                        )
                    }
                    GlassFocusSurface(onClick = onDemo) {
                        Text(
                          text = "Demo glass UI",
                          modifier = Modifier.padding(horizontal = 24.dp, vertical = 14.dp),
                          style = Type.section,
                        )
                    }
                }
            }
        }
    }
}
