/*
 * Shows a confirmation dialog asking whether to exit, with two pill buttons built by DialogPill on
 * top of FgFocusable. ExitDialog gives the Cancel pill a FocusRequester and requests focus on it
 * once the dialog is composed, so the D-pad starts on the non-destructive choice. Dismissal and
 * the Cancel pill both call onCancel, and only the Exit pill calls onExit. Neither callback hides
 * the dialog by itself, so the caller must stop composing ExitDialog to close it.
 */
package dev.alvato.tv.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.Text
import dev.alvato.tv.ui.components.FgFocusable
import dev.alvato.tv.ui.components.FgInk
import dev.alvato.tv.ui.components.FgType

/**
 * Every pill has a fixed 150×44 dp size, and its appearance depends only on the focused flag. The
 * focusRequester is optional, and only Cancel passes one.
 */
@Composable
private fun DialogPill(
    label: String,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    onClick: () -> Unit,
) = FgFocusable(
    onClick,
    modifier.width(150.dp).height(44.dp),
    999.dp,
    1.04f,
    Color(0x26FFFFFF),
    Color.White,
    focusRequester,
) { focused ->
    // Unfocused pills get a thin outline; the focused one is filled white under onWhite text.
    Box(
        Modifier.fillMaxSize().then(if (!focused) Modifier.border(1.dp, Color(0x33FFFFFF), CircleShape) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        // A single line keeps the label inside the 44 dp height. Unspecified leaves the colour to
        // the defaults rather than forcing one.
        Text(
            label,
            maxLines = 1,
            style = FgType.label.copy(
                color = if (focused) FgInk.onWhite else Color.Unspecified,
                fontWeight = FontWeight.SemiBold,
            ),
        )
    }
}

/**
 * "Exit Fatal Glass?" dialog: title, then Cancel / Exit pills, with focus starting on Cancel.
 * Dismissing the dialog and Cancel both route through [onCancel].
 */
@Composable
fun ExitDialog(onExit: () -> Unit, onCancel: () -> Unit) {
    // With the platform default width turned off, the dialog sizes to its padded content.
    Dialog(onDismissRequest = onCancel, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // remember keeps one requester across recompositions, so the Cancel pill and the focus
        // effect share the same instance.
        val cancelFocus = remember { FocusRequester() }
        Box(
            Modifier.testTag("fgExitDialog")
                .clip(RoundedCornerShape(28.dp))
                .background(Color(0xE6141224))
                .border(1.dp, Color(0x33FFFFFF), RoundedCornerShape(28.dp))
                .padding(horizontal = 40.dp, vertical = 32.dp),
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Exit Fatal Glass?", style = FgType.title.copy(color = FgInk.text))
                Spacer(Modifier.height(24.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    DialogPill("Cancel", Modifier.testTag("fgExitCancel"), cancelFocus, onCancel)
                    // Exit gets no requester, so it is reached by navigating from Cancel.
                    DialogPill("Exit", Modifier.testTag("fgExitConfirm"), onClick = onExit)
                }
            }
        }
        // LaunchedEffect(Unit) runs once, after the pill has attached cancelFocus. runCatching
        // keeps a failed focus request from crashing the dialog.
        LaunchedEffect(Unit) { runCatching { cancelFocus.requestFocus() } }
    }
}
