package dev.alvato.tv.ui.screens

// Content type for an index: none, though the item is still looked up
internal class RowItemTypeFunction<T>(
    private val items: List<T>,
) : Function1<Int, Any?> {
    /**
     * Null gives every card one content type; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
