package dev.alvato.tv.ui.screens

import dev.alvato.tv.data.PlexItem

/** Key mapper for itemsIndexed: maps an index to the key of the item at that index. */
internal class ItemsIndexedKey(
    private val key: (Int, PlexItem) -> Any,
    private val items: List<PlexItem>,
) {
    /**
     * The index must be within items. Otherwise the list access throws.
     */
    operator fun invoke(index: Int): Any = key(index, items[index])
}
