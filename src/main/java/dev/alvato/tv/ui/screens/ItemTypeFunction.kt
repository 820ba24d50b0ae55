package dev.alvato.tv.ui.screens

/**
 * Content type for an index; the items have no content type, so this is always null.
 */
internal class ItemTypeFunction(
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // The lookup still throws for an index outside items.
        items[i]
        return null
    }
}
