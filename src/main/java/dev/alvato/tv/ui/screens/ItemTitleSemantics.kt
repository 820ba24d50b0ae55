package dev.alvato.tv.ui.screens

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import dev.alvato.tv.data.PlexItem

/**
 * Accessibility label for a grid item: for an episode that's the show title (when known); otherwise
 * the item title.
 */
internal class ItemTitleSemantics(
    private val item: PlexItem,
) {
    operator fun invoke(semantics: SemanticsPropertyReceiver) {
        // A null showTitle falls back to the episode's own title; other types always use title.
        val title = if (item.type == "episode") item.showTitle ?: item.title else item.title
        semantics.contentDescription = title
    }
}
