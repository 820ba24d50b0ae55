package dev.alvato.tv.ui.screens

import Q.t
import dev.alvato.tv.ui.theme.Type
import l0.r_2

/**
 * Composable lambda for a label/value row: the label, a 14 spacer, then the value with weight 1.0
 * taking the remaining width.
 */
internal class ValueRowContent(
    private val label: String,
    private val value: String,
) : Function2<Q.o_2, Int, Unit> {
    override fun invoke(composer: Q.o_2, changed: Int) {
        // Skip when the composer reports nothing changed
        if ((changed and 3) == 2) {
            val skipComposer = composer as t
            if (skipComposer.G()) {
                skipComposer.Y()
                return
            }
        }
        val modifier = e0.m_2.a
        // Same 12 and 10 values as OptionPickerItemContent; change both together to keep the two
        // row kinds alike.
        val padded = w.a_2.r(w.i0_2.d(modifier, 1.0f), 12f, 10f)
        val centerVertically = e0.c_2.k
        val rowPolicy = w.d0_2.a(w.g_2.a, centerVertically, composer, 48)
        val composerImpl = composer as t
        val compositeKeyHash = composerImpl.T.hashCode()
        val localMap: Q.z0_2 = composerImpl.l()
        val materialized = e0.a_2.d(composer, padded)
        val constructor: E0.g_2 = E0.h_2.b
        val applier: E0.G0 = composerImpl.a_3
        // Emit the row layout node
        composerImpl.i0()
        if (composerImpl.S) {
            composerImpl.k(constructor)
        } else {
            composerImpl.s0()
        }
        // These node updates must run after the create-or-reuse branch and before the label text
        // is emitted.
        Q.u_2.v(E0.h_2.f, composer, rowPolicy)
        Q.u_2.v(E0.h_2.e, composer, localMap)
        Q.u_2.n(composer, compositeKeyHash, E0.h_2.g)
        Q.u_2.r(composer, E0.h_2.h)
        Q.u_2.v(E0.h_2.d, composer, materialized)
        val type = Type
        val meta = type.meta
        val labelSize = j3.d_2.y(16)
        U1.Q_2.b(label, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null,
            P0.N_2.a(meta, r_2.c, labelSize, null, null, 0L, null, 0, 0L, null, 0, 0, 16777212), composer, 0, 3456, 53246)
        w.a_2.g(composer, w.i0_2.m(modifier, 14f))
        val valueMeta = type.meta
        val valueSize = j3.d_2.y(15)
        val valueStyle = P0.N_2.a(valueMeta, l0.w_2.d(4287620095L), valueSize, null, null, 0L, null, 6, 0L, null, 0, 0, 16744444)
        if (!(1.0f > 0.0)) {
            x.a_2.a("invalid weight; must be greater than zero")
        }
        U1.Q_2.b(value, w.T_2(j3.m_2.n(1.0f, Float.MAX_VALUE), true), 0L, 0L, null, null, null, 0L, null, null, 0L, 2,
            false, 1, 0, null, valueStyle, composer, 0, 3120, 55292)
        // Only p(true) here, since no conditional group is opened; it must stay the last call,
        // after every child.
        composerImpl.p(true)
    }
}
