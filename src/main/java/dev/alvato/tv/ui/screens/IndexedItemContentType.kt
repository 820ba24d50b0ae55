/*
 * Returns null as the content type for every valid index of items.
 */
package dev.alvato.tv.ui.screens

class IndexedItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? {
        items[idx]
        return null
    }
}
