/*
 * Maps a list index to the caller's key for that index and item.
 */
package dev.alvato.tv.ui.screens

class IndexedItemKey(private val key: (Int, Any?) -> Any, private val items: List<*>) : (Int) -> Any? {
        override fun invoke(index: Int): Any = key(index, items[index])
    }
