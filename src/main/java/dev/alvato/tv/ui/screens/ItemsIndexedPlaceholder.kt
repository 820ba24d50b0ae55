/*
 * Reads items[index], so a bad index throws, then always returns null.
 */
package dev.alvato.tv.ui.screens

private class ItemsIndexedPlaceholder(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
