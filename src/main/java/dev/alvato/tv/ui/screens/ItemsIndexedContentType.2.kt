/*
 * Indexes items by position, so a bad index throws, then returns null every time.
 */
package dev.alvato.tv.ui.screens

class ItemsIndexedContentType(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
