/*
 * Renders each query string in items as a GlassFocusSurface labelled by QueryItemLabel(q). The
 * typed invoke fills in the missing scope and index bits of changed as the chip content does, then
 * either draws the item or calls composer.Y(). The click action is a QueryItemAction taken from
 * composer.S() and rebuilt when qDelegate, q or vm reports a change.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.AppViewModel
import dev.alvato.tv.ui.components.GlassFocusSurface

// Item content for the query strings of an items list in SearchScreen.
class SearchScreenQueryItemContent(
    private val items: List<Any?>,
    private val qDelegate: Q.i0_2,
    private val vm: AppViewModel,
) : H2.g_2 {
    override fun invoke(o1: Any?, o2: Any?, o3: Any?, o4: Any?): Any? {
        invoke(o1 as y.c_2, (o2 as Number).toInt(), o3 as Q.o_2, (o4 as Number).toInt())
        return x2.o_2.a
    }

    fun invoke(
        scope: y.c_2,
        index: Int,
        composer: Q.o_2,
        changed: Int,
    ) {
        val composer = composer as Q.t
        var changed = changed
        if (changed and 0b0110 == 0) {
            changed = changed or if (composer.f(scope)) 0b0100 else 0b0010
        }
        if (changed and 0b00110000 == 0) {
            changed = changed or if (composer.d(index)) 0b00100000 else 0b00010000
        }
        if (composer.V(changed and 0b0001, changed and 0b10010011 != 0b10010010)) {
            val q = items[index] as String
            // The two e0 groups opened here are closed by the p(false) after the action is stored
            // and by the one after the surface.
            composer.e0(1767540473)
            composer.e0(-497171204)
            val queryChanged = composer.f(qDelegate) or composer.f(q) or composer.h(vm)
            var onClick = composer.S()
            if (queryChanged || onClick === Q.n_2.a) {
                onClick = QueryItemAction(q, vm, qDelegate)
                composer.p0(onClick)
            }
            composer.p(false)
            GlassFocusSurface(
                onClick as H2.a_2, null, 12f, null, false, 0.0f, false, false, null,
                Y.g_2.d(1608453814, QueryItemLabel(q), composer), composer, 805306752, 506,
            )
            composer.p(false)
        } else {
            composer.Y()
        }
    }
}
