/*
 * Turns a per-item content-type function into an index lookup over items.
 */
package dev.alvato.tv.ui.screens

class ItemsContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Any?) -> Any? {
    operator fun invoke(i: Int): Any? = contentType(items[i])

    /**
     * The argument must be a Number used as an index.
     */
    override fun invoke(p1: Any?): Any? = invoke((p1 as Number).toInt())
}
