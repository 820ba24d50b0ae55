/*
 * Turns a grid index into the caller's key by handing the index and the PlexItem stored there to
 * the key function.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.data.PlexItem

private class PosterKey(
    private val key: (Int, PlexItem) -> Any,
    private val items: List<PlexItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
