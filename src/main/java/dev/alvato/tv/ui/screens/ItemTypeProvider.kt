package dev.alvato.tv.ui.screens

import dev.alvato.tv.data.PlexItem

class ItemTypeProvider(private val items: List<PlexItem>) : (Int) -> Any? {
    /**
     * The index is still looked up, so an out-of-range index throws instead of returning null.
     */
    override fun invoke(index: Int): Any? {
        // Items of a row share one content type.
        items[index]
        return null
    }
}
