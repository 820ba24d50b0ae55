package dev.alvato.tv.ui.screens

class LiveItemTypeFunction(
    private val items: kotlin.collections.List<Any?>,
) : Function1<Int, Any?> {
    // All items share one content type.
    override fun invoke(index: Int): Any? {
        // An out-of-range index throws here rather than just returning null.
        items[index]
        return null
    }
}
