package dev.alvato.tv.ui.screens

// Content type lambda of an itemsIndexed grid in SearchScreen: always null.
class SearchScreenNullContentType(
    private val items: List<Any?>,
) : H2.c_2 {
    override fun invoke(o: Any?): Any? =
        invoke((o as Number).toInt())

    fun invoke(index: Int): Any? {
        // The item is read only for its bounds check: a bad index still throws.
        items[index]
        return null
    }
}
