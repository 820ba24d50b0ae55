/*
 * Computes each item's key from its index and the item stored there.
 */
package dev.alvato.tv.ui.screens

class LiveItemKeyFunction(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: kotlin.collections.List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
