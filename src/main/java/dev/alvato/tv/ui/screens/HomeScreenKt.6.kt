@file:JvmName("HomeScreenKt")

package dev.alvato.tv.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import dev.alvato.tv.ui.MiniPlayerLink
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.theme.FgMut
import dev.alvato.tv.ui.theme.Type

// Focus target that nav entries move to when the user presses down.
private val LocalNavDown = compositionLocalOf<FocusRequester?> { null }

@Composable
fun NavEntry(
    icon: ImageVector,
    label: String?,
    active: Boolean,
    bitmap: Bitmap? = null,
    onClick: () -> Unit,
    focusRequester: FocusRequester? = null,
    onFocus: (() -> Unit)? = null
) {
    var focused by remember { mutableStateOf(false) }
    // When no LocalNavDown is provided, down navigation keeps the default focus search instead of
    // being overridden.
    val navDown = LocalNavDown.current
    var m: Modifier = Modifier
    if (focusRequester != null) m = m.focusRequester(focusRequester)
    val focusModifier = m.focusProperties {
        if (navDown != null) down = navDown
    }
    GlassFocusSurface(
        onClick,
        focusModifier,
        999.dp,
        { f ->
            focused = f
            // onFocus fires only on gaining focus, not on losing it, so it can run again each time
            // focus returns.
            if (f && onFocus != null) onFocus()
        },
        normalBackgroundAlpha = 1f
    ) {
        // A 999.dp corner radius exceeds half of the 30.dp height, so the corners round fully into
        // a pill.
        Box(
            modifier = Modifier
                .height(30.dp)
                .background(
                    // Pill background: brighter when active, dimmer when only focused.
                    if (active) Color(0x22FFFFFF)
                    else if (focused) Color(0x18FFFFFF)
                    else Color.Transparent,
                    RoundedCornerShape(999.dp)
                )
                .padding(horizontal = 6.dp),
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier.fillMaxHeight(),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The label doubles as the icon's content description, so a null label leaves the
                // icon undescribed.
                Icon(icon, label, Modifier.size(16.dp), if (focused) Color.White else FgMut)
                // A null or blank label renders icon-only.
                if (!label.isNullOrBlank()) {
                    Text(
                        label,
                        maxLines = 1,
                        style = Type.meta.copy(
                            color = if (focused) Color.White else FgMut,
                            fontSize = 12.sp,
                            fontWeight = if (focused) FontWeight.SemiBold else FontWeight.Medium
                        )
                    )
                }
            }
        }
    }
}

@Composable
fun NavIcon(
    icon: ImageVector,
    active: Boolean,
    bitmap: Bitmap? = null,
    onClick: () -> Unit
) {
    // Passes a null label, giving an icon-only entry with no focus requester or focus callback.
    NavEntry(icon, null, active, bitmap, onClick)
}

@Composable
fun NowPlayingNavEntry(
    link: MiniPlayerLink,
    onOpen: () -> Unit = {}
) {
    var focused by remember { mutableStateOf(false) }
    // Clicking runs link.onOpen; the onOpen parameter is invoked only when this entry gains focus,
    // never on click.
    val openAction = link.onOpen
    // link.nav lets other code move focus here, and pressing down always targets link.pill,
    // whatever LocalNavDown holds.
    val navModifier = Modifier
        .focusRequester(link.nav)
        .focusProperties { down = link.pill }
        .semantics { contentDescription = "Now Playing" }
    GlassFocusSurface(
        openAction,
        navModifier,
        999.dp,
        { f ->
            focused = f
            if (f) onOpen()
        },
        normalBackgroundAlpha = 1f
    ) {
        Box(
            modifier = Modifier
                .height(30.dp)
                .background(
                    if (focused) Color(0x18FFFFFF) else Color.Transparent,
                    RoundedCornerShape(999.dp)
                )
                .padding(horizontal = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Filled.GraphicEq, null, Modifier.size(20.dp), Color(0xFF8FE3FF))
        }
    }
}
