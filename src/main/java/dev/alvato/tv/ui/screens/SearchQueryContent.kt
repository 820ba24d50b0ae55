package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.tv.material3.Text
import dev.alvato.tv.ui.theme.Type
import dev.alvato.tv.ui.theme.FgMut

/** Decoration for the query field: shows a placeholder under the text while the query is empty. */
internal class SearchQueryContent(private val queryDelegate: Q.i0_2) {
    @Composable
    operator fun invoke(inner: @Composable () -> Unit) {
        Box {
            val q = isSearchQuery(queryDelegate)
            // Only a zero-length query shows the placeholder. A query of spaces alone hides it.
            if (q.length == 0) {
                Text(
                    "Search movies, shows, music\u2026",
                    style = Type.body.copy(color = FgMut),
                )
            }
            // Drawn after the placeholder, so the field's text sits on top inside the Box.
            inner()
        }
    }
}
