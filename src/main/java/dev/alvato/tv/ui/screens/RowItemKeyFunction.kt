package dev.alvato.tv.ui.screens

// Key for an index: the key lambda applied to the index and the item there
internal class RowItemKeyFunction<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : Function1<Int, Any> {
    /**
     * Ids must be unique within a row; LazyRow rejects duplicate keys.
     */
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
