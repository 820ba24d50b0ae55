/*
 * Draws the search panel's query row: a search icon, a disabled read-only field showing the stored
 * query, and a mic button. The field reads and writes the query through the shared query delegate,
 * the same one the on-screen keys edit, and its search action runs the model's search with the
 * trimmed query. The mic button starts voice input with the context, the permission launcher and
 * the voice-state delegates. It also passes the scope focus requester to its focus properties and
 * its key handler.
 */
package dev.alvato.tv.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.theme.Type

/** Query row of the search panel: search icon, read-only query field and the voice search button. */
internal class SearchFrostedPanelContent(
    private val model: AppViewModel,
    private val queryDelegate: Q.i0_2,
    private val keyboard: F0.b1_2?,
    private val micFocus: FocusRequester,
    private val context: Context,
    private val permissionLauncher: d.j_2,
    private val scopeFocus: FocusRequester,
    private val recognizerHolder: Q.i0_2,
    private val voiceNoteDelegate: Q.i0_2,
    private val listeningDelegate: Q.i0_2,
) {
    @Composable
    operator fun invoke(panelScope: ColumnScope) {
        // The row uses 14 dp of padding and 10 dp gaps, and centres its children vertically so the
        // 22 dp icon, the field text and the mic line up.
        Row(
            modifier = Modifier.padding(14.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Default.Search,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = Color.White,
            )
            // Because the field is disabled and read-only, typing never reaches it, and its text
            // changes only when the shared query changes, such as from the on-screen keys. The
            // weight of 1f lets it take the width that the icon and the mic leave over, and the
            // decoration box shows a placeholder while the query is empty.
            BasicTextField(
                value = isSearchQuery(queryDelegate),
                onValueChange = { setSearchQuery(queryDelegate, it) },
                modifier = Modifier.weight(1f),
                enabled = false,
                readOnly = true,
                textStyle = Type.body.copy(color = Color.White, fontSize = 22.sp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(
                    onSearch = {
                        model.search(isSearchQuery(queryDelegate).trim())
                        keyboard?.a()
                    },
                ),
                singleLine = true,
                cursorBrush = SolidColor(Color.White),
                decorationBox = { inner -> SearchQueryContent(queryDelegate)(inner) },
            )
            // The mic's focus requester lets other panes move focus onto this button, and remember
            // keeps one key handler, built with the row scope and the scope focus requester,
            // across recompositions.
            GlassFocusSurface(
                {
                    // Voice input receives the same query delegate and model that the field uses,
                    // along with the permission launcher and the recognizer, note and listening
                    // delegates.
                    launchVoice(
                        context,
                        permissionLauncher,
                        recognizerHolder,
                        voiceNoteDelegate,
                        listeningDelegate,
                        model,
                        queryDelegate,
                    )
                },
                Modifier
                    .focusRequester(micFocus)
                    .focusProperties { i(scopeFocus) }
                    .onKeyEvent(remember { SearchKeyHandlerScope(this@Row, scopeFocus) }),
                999.dp,
            ) {
                // With no content description, this icon gives the button no spoken label.
                Icon(Icons.Default.Mic, contentDescription = null)
            }
        }
    }
}
