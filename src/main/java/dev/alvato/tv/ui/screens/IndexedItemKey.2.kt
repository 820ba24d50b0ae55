/*
 * Produces a list key by passing the index, with items at that index, to key.
 */
package dev.alvato.tv.ui.screens

internal class IndexedItemKey(
    private val key: H2.e_2,
    private val items: List<Any?>,
) : H2.c_2 {

    override fun invoke(p1: Any?): Any? {
        return invoke((p1 as Number).toInt())
    }

    operator fun invoke(index: Int): Any? {
        return key.invoke(index, items[index])
    }
}
