/*
 * Renders each query string in items as a GlassFocusSurface in a grid scope, labelled by
 * QueryLabel(query) and clicked through a QueryAction built from the query, vm, keyboard and
 * qDelegate. Only items with an index below seven get a modifier chain of a MicFocusAction and a
 * MicFocusNullAction tied to micFocus; later items use e0.m_2.a unchanged. Each action is taken
 * from composer.S() and replaced only when needed, then stored with composer.p0.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.AppViewModel
import dev.alvato.tv.ui.components.GlassFocusSurface

// Grid item content for the query strings in SearchScreen; the first seven items hand focus to the mic.
class SearchScreenSearchItemContent(
    private val items: List<Any?>,
    private val qDelegate: Q.i0_2,
    private val vm: AppViewModel,
    private val keyboard: F0.b1_2,
    private val micFocus: j0.y_2,
) : H2.g_2 {
    override fun invoke(o1: Any?, o2: Any?, o3: Any?, o4: Any?): Any? {
        invoke(o1 as z.i_2, (o2 as Number).toInt(), o3 as Q.o_2, (o4 as Number).toInt())
        return x2.o_2.a
    }

    fun invoke(
        scope: z.i_2,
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
            val query = items[index] as String
            composer.e0(1765194176)
            val shape = 12f
            composer.e0(-497229732)
            val empty = Q.n_2.a
            val companion = e0.m_2.a
            val modifier: e0.p_2
            // Example: index 6 takes this branch, while index 7 goes to the else and gets no focus
            // callbacks.
            if (index < 7) {
                composer.e0(-497227888)
                var focusAction = composer.S()
                // Nothing is compared here, so the MicFocusAction is built only when composer.S()
                // returns Q.n_2.a and is otherwise reused as is.
                if (focusAction === empty) {
                    focusAction = MicFocusAction(micFocus)
                    composer.p0(focusAction)
                }
                composer.p(false)
                val focusModifier = j0.d_2.i(companion, focusAction as H2.c_2)
                composer.e0(-497226366)
                val scopeChanged = (changed and 0b1110 xor 0b0110) > 4 && composer.f(scope) || changed and 0b0110 == 0b0100
                var keyAction = composer.S()
                if (scopeChanged || keyAction === empty) {
                    keyAction = MicFocusNullAction(scope, micFocus)
                    composer.p0(keyAction)
                }
                composer.p(false)
                modifier = w0.c_2.f(focusModifier, keyAction as H2.c_2)
            } else {
                modifier = companion
            }
            // Closes the group opened before the branch, so both paths leave the same e0/p
            // nesting.
            composer.p(false)
            composer.e0(-497246974)
            // Uses or, not ||, so every composer.f and composer.h call runs even after one of them
            // returns true.
            val queryChanged = composer.f(query) or composer.f(qDelegate) or composer.h(vm) or composer.f(keyboard)
            var onClick = composer.S()
            if (queryChanged || onClick === empty) {
                onClick = QueryAction(query, vm, keyboard, qDelegate)
                composer.p0(onClick)
            }
            composer.p(false)
            val content = Y.g_2.d(-1039297434, QueryLabel(query), composer)
            GlassFocusSurface(onClick as H2.a_2, modifier, shape, null, false, 0.0f, false, false, null, content, composer, 805306752, 504)
            composer.p(false)
        } else {
            composer.Y()
        }
    }
}
