/*
 * Renders the lyrics side panel as a header, a body chosen from the current state, and an optional
 * source credit below it. The body is a loading text until ready is true, a focusable placeholder
 * when both line lists are empty, and otherwise a lazy list of synced lines or, failing that, of
 * plain lines. In each branch with focusable content, lineFocus is attached to at most one
 * element, so a caller can request it to move focus into the panel. Moving left from any line goes
 * to escapeFocus, the way out of the panel.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.music.Lyrics
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.theme.Type
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text

/**
 * Every input arrives as a constructor value, so one instance draws one snapshot of the lyrics
 * state; invoke only reads these values and keeps no state of its own.
 */
internal class LyricsPanelLambda(
    private val lyrics: Lyrics?,
    private val ready: Boolean,
    private val synced: List<Pair<Double, String>>,
    private val plain: List<String>,
    private val lineFocus: FocusRequester,
    private val escapeFocus: FocusRequester,
    private val downFocus: FocusRequester?,
    private val sideKeys: Modifier,
    private val listState: LazyListState,
    private val active: Int
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(
            Modifier
                .padding(horizontal = 18.dp, vertical = 16.dp)
                .fillMaxSize()
        ) {
            Text(
                "Lyrics", style = Type.section.copy(color = Color(0xCCFFFFFF), fontSize = 18.sp)
            )
            Spacer(Modifier.height(8.dp))
            // weight(1f) gives the body all the height left over after the header and the credit,
            // so the credit stays at the bottom while the list scrolls inside the box.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // Loading is checked before any content, so no element holds lineFocus while ready
                // is false, even if the line lists are already filled.
                if (!ready) {
                    Text("Looking up lyrics\u2026", style = Type.body)
                } else if (synced.isEmpty() && plain.isEmpty()) {
                    // Nothing to show: a focusable placeholder keeps focus inside the panel.
                    GlassFocusSurface(
                        {},
                        Modifier
                            .focusRequester(lineFocus)
                            .focusProperties {
                                // Left, right and up all lead focus out of the panel to
                                // escapeFocus; down goes to downFocus when one is given and falls
                                // back to escapeFocus otherwise.
                                left = escapeFocus
                                right = escapeFocus
                                up = escapeFocus
                                down = downFocus ?: escapeFocus
                            }
                            .onPreviewKeyEvent { event ->
                                if (event.type == KeyEventType.KeyDown && event.key == Key.Back) {
                                    escapeFocus.requestFocus()
                                    true
                                } else {
                                    false
                                }
                            },
                        12.dp,
                        focusedScale = 1f,
                        glow = false,
                        content = {
                            Text(
                                modifier = Modifier.padding(10.dp), text = "No lyrics for this song",
                                style = Type.body.copy(color = Color.White),
                            )
                        },
                    )
                } else if (synced.isNotEmpty()) {
                    // sideKeys is chained after the size modifiers, and listState comes from the
                    // caller, which can scroll it to the active line; the plain list below creates
                    // its own state instead.
                    LazyColumn(Modifier.fillMaxSize().then(sideKeys), state = listState) {
                        // Keys are prefixed with the index, so a chorus line repeated at rows 4
                        // and 12 still gets the distinct keys "4-…" and "12-…"; only the text of
                        // each pair is drawn, and its Double is not read here.
                        itemsIndexed(synced, key = { i, line -> "$i-${line.second}" }) { index, line ->
                            Text(
                                line.second,
                                modifier = Modifier
                                    .then(if (index == active) Modifier.focusRequester(lineFocus) else Modifier)
                                    .focusProperties { left = escapeFocus }
                                    .focusable(),
                                style = Type.body,
                            )
                        }
                    }
                } else {
                    LazyColumn(Modifier.fillMaxSize().then(sideKeys)) {
                        // Synced lines win when both lists are filled, so this branch runs only
                        // for plain text; it has no timing, so the first line is the focus entry
                        // point.
                        itemsIndexed(plain, key = { i, line -> "$i-$line" }) { index, line ->
                            Text(
                                line,
                                modifier = Modifier
                                    .then(if (index == 0) Modifier.focusRequester(lineFocus) else Modifier)
                                    .focusProperties { left = escapeFocus }
                                    .focusable(),
                                style = Type.body,
                            )
                        }
                    }
                }
            }
            // Credit the lyrics source only when there are lines to show.
            val source = lyrics?.source?.takeIf {
                // A blank source is dropped just like a null one, so no credit line appears for an
                // empty name.
                it.isNotBlank() && (synced.isNotEmpty() || plain.isNotEmpty())
            }
            if (source != null) {
                Spacer(Modifier.height(6.dp))
                Text(
                    "Lyrics from $source",
                    style = Type.cardEp.copy(color = Color(0x80FFFFFF)),
                )
            }
        }
    }
}
