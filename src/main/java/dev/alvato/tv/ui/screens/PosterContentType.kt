/*
 * Supplies a content type per poster index in the grid and reports null for every PlexItem.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.data.PlexItem

private class PosterContentType(
    private val items: List<PlexItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
