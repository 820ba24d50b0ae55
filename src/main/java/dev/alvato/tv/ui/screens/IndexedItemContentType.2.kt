/*
 * Reads items[index], which throws when out of range, then always returns null.
 */
package dev.alvato.tv.ui.screens

class IndexedItemContentType(private val items: List<*>) : (Int) -> Any? {
        override fun invoke(index: Int): Any? {
            items[index]
            return null
        }
    }
