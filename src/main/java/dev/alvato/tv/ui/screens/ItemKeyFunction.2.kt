package dev.alvato.tv.ui.screens

/** Item key for an index: applies [key] to the index and the item at it. */
internal class ItemKeyFunction(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    /**
     * Reads items when called; i must be a valid index.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
