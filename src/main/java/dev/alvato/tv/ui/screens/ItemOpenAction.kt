/*
 * Binds one item to an open callback, so invoking it opens that item.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.data.PlexItem

internal class ItemOpenAction(
    private val onOpen: (PlexItem) -> Unit,
    private val item: PlexItem,
) {
    operator fun invoke() {
        onOpen(item)
    }
}
