package dev.alvato.tv.ui.screens

// Key lambda of an items list in SearchScreen.
class SearchScreenItemKeyLookup(
    private val key: H2.c_2,
    private val items: List<Any?>,
) : H2.c_2 {
    override fun invoke(o: Any?): Any? =
        invoke((o as Number).toInt())

    /**
     * The index is mapped to its item, and key never sees the index.
     */
    fun invoke(index: Int): Any? =
        key(items[index])
}
