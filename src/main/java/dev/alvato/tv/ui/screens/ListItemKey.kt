/*
 * Turns a lazy list index into the caller's key by passing the index and its item.
 */
package dev.alvato.tv.ui.screens

private class ListItemKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
