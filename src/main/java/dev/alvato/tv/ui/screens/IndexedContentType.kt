package dev.alvato.tv.ui.screens

internal class IndexedContentType(
    private val items: List<Any?>,
) : H2.c_2 {

    override fun invoke(p1: Any?): Any? {
        return invoke((p1 as Number).toInt())
    }

    operator fun invoke(index: Int): Any? {
        // All lines share the same (null) content type.
        items[index]
        return null
    }
}
