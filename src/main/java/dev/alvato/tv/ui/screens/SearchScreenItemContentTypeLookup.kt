package dev.alvato.tv.ui.screens

// Content type lambda of an items list in SearchScreen.
class SearchScreenItemContentTypeLookup(
    private val contentType: H2.c_2,
    private val items: List<Any?>,
) : H2.c_2 {
    override fun invoke(o: Any?): Any? =
        invoke((o as Number).toInt())

    /**
     * The item is looked up first, and contentType never receives the index.
     */
    fun invoke(index: Int): Any? =
        contentType(items[index])
}
