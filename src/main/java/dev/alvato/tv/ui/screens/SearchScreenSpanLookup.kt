/*
 * Passes the scope, the index and the item at that index to span, and returns the Long held in its
 * z.b_2 result.
 */
package dev.alvato.tv.ui.screens

// Span lambda of an itemsIndexed grid in SearchScreen.
class SearchScreenSpanLookup(
    private val span: H2.f_2,
    private val items: List<Any?>,
) : H2.e_2 {
    override fun invoke(o: Any?, o1: Any?): Any? {
        val packed = invoke(o as z.k_2, (o1 as Number).toInt())
        return z.b_2(packed)
    }

    @JvmName("invoke-orMbw")
    fun invoke(scope: z.k_2, index: Int): Long =
        (span.invoke(scope, index, items[index]) as z.b_2).a
}
