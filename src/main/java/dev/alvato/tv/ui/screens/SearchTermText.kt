/*
 * Returns a composable lambda that renders a search term as full-width body text.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import dev.alvato.tv.ui.theme.Type

/**
 * Padding comes before fillMaxWidth, so the text fills the width left after the 14 dp inset on
 * each side.
 */
internal fun SearchTermText(term: String): @Composable () -> Unit = {
                        Text(
                            term,
                            modifier = Modifier.padding(14.dp).fillMaxWidth(),
                            style = Type.body,
                        )
                }
