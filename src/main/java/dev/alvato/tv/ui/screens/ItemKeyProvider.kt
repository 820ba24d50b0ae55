/*
 * Turns a two-argument key into an index lookup, so an out-of-range index throws.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.data.PlexItem

class ItemKeyProvider(private val key: (Int, PlexItem) -> Any, private val items: List<PlexItem>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
