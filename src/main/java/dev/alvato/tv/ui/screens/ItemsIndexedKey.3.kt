/*
 * Builds a lazy-list key by passing the index and its item to key.
 */
package dev.alvato.tv.ui.screens

class ItemsIndexedKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
