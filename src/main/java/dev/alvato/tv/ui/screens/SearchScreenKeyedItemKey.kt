package dev.alvato.tv.ui.screens

// Key lambda of an itemsIndexed list in SearchScreen.
class SearchScreenKeyedItemKey(
    private val key: H2.e_2,
    private val items: List<Any?>,
) : H2.c_2 {
    override fun invoke(o: Any?): Any? =
        invoke((o as Number).toInt())

    /**
     * An index outside items throws before key is called.
     */
    fun invoke(index: Int): Any? =
        key(index, items[index])
}
