/*
 * Sets a track row's accessibility description to the item title, adding a prefix on the row at
 * the current index.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import dev.alvato.tv.data.PlexItem

/** Semantics for a track row: prefixes "Playing" on the current one. */
internal class PlayingLabelSemantics(
    private val i: Int,
    private val current: Int,
    private val item: PlexItem,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        // Index 3 with current 3 gives "Playing " plus the title; index 4 gives the bare title.
        val label = if (i == current) "Playing " + item.title else item.title
        receiver.contentDescription = label
    }
}
