/*
 * Supplies a content type per list index and reports null for every item.
 */
package dev.alvato.tv.ui.screens

private class ListItemContentType<T>(
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
