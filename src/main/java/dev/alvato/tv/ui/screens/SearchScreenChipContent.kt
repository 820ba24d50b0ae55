/*
 * Renders one search-scope chip per index of items, taking a key and label from each entry and
 * selecting the chip whose key equals state.searchScope. The typed invoke fills in the missing
 * scope and index bits of changed, then either builds the chip or calls composer.Y(). A
 * ChipNavAction, a ChipFocusAction and a ChipSelectAction each come from composer.S() and are
 * rebuilt only when their inputs report a change, then reach FgChip as modifiers and onClick.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.AppViewModel
import dev.alvato.tv.UiState
import dev.alvato.tv.ui.components.FgChip

// Item content of the search scope chips in SearchScreen; each item is a (key, label) pair.
class SearchScreenChipContent(
    private val items: List<Any?>,
    private val state: UiState,
    private val scopeFocus: j0.y_2,
    private val activeScopeFocus: j0.y_2,
    private val vm: AppViewModel,
    private val navFocus: j0.y_2,
    private val resultsGroup: j0.y_2,
    private val micFocus: j0.y_2,
    private val lastPaneResultsDelegate: Q.i0_2,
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
        // When both 0b0110 bits are clear, composer.f(scope) decides them: 0b0100 if it returns
        // true, else 0b0010; the next check does the same for index with 0b00100000 and
        // 0b00010000.
        if (changed and 0b0110 == 0) {
            changed = changed or if (composer.f(scope)) 0b0100 else 0b0010
        }
        if (changed and 0b00110000 == 0) {
            changed = changed or if (composer.d(index)) 0b00100000 else 0b00010000
        }
        if (composer.V(changed and 0b0001, changed and 0b10010011 != 0b10010010)) {
            val entry = items[index] as x2.h_2
            composer.e0(-967089662)
            val key = entry.d as String
            val label = entry.e as String
            val selected = state.searchScope == key
            // Index 0 always gets scopeFocus, even when selected; any other selected chip gets
            // activeScopeFocus, and the rest get null.
            val focus = when (index) {
                0 -> scopeFocus
                else -> if (selected) activeScopeFocus else null
            }
            val companion = e0.m_2.a
            composer.e0(1908478603)
            val stateChanged = composer.h(state)
            var navAction = composer.S()
            val empty = Q.n_2.a
            if (stateChanged || navAction === empty) {
                navAction = ChipNavAction(navFocus, state, resultsGroup, micFocus, lastPaneResultsDelegate)
                composer.p0(navAction)
            }
            composer.p(false)
            val focusModifier = j0.d_2.i(companion, navAction as H2.c_2)
            composer.e0(1908483647)
            // Example: scope bits 0b0100 give 0b0100 xor 0b0110 = 2, not above 4, but the second
            // test is true; 0b0010 gives 4 and both tests fail; 0b1010 gives 12 > 4, so
            // composer.f(scope) decides.
            val scopeChanged = (changed and 0b1110 xor 0b0110) > 4 && composer.f(scope) || changed and 0b0110 == 0b0100
            var keyAction = composer.S()
            if (scopeChanged || keyAction === empty) {
                keyAction = ChipFocusAction(scope, navFocus)
                composer.p0(keyAction)
            }
            composer.p(false)
            val chipModifier = w0.c_2.f(focusModifier, keyAction as H2.c_2)
            composer.e0(1908495163)
            val selectChanged = composer.h(vm) or composer.f(key)
            var onClick = composer.S()
            if (selectChanged || onClick === empty) {
                onClick = ChipSelectAction(vm, key)
                composer.p0(onClick)
            }
            composer.p(false)
            FgChip(label, selected, chipModifier, focus, false, null, onClick as H2.a_2, composer, 0, 48)
            composer.p(false)
        } else {
            composer.Y()
        }
    }
}
