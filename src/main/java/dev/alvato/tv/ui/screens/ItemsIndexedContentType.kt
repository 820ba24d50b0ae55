package dev.alvato.tv.ui.screens

import dev.alvato.tv.data.PlexItem

/** Default content type for itemsIndexed: reads the item at the index and returns no type. */
internal class ItemsIndexedContentType(
    private val items: List<PlexItem>,
) {
    /**
     * The item is read only for the bounds check. Every item gets the same null content type.
     */
    @Suppress("UNUSED_PARAMETER")
    operator fun invoke(index: Int): Any? = null.also { items[index] }
}
