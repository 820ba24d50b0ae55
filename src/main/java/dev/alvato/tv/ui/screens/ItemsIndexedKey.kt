/*
 * Adapts an (index, item) key function to take just the index.
 */
package dev.alvato.tv.ui.screens

private class ItemsIndexedKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
