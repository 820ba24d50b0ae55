package dev.alvato.tv.ui.screens

import Q.t
import dev.alvato.tv.ui.theme.Type
import l0.r_2

/**
 * Composable lambda for one picker row: a check mark when on, the label taking the remaining width
 * with weight 1.0, then the detail at index if one is found.
 */
internal class OptionPickerItemContent(
    private val on: Boolean,
    private val label: String,
    private val details: List<String>,
    private val index: Int,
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
        val fullWidth = w.i0_2.d(modifier, 1.0f)
        // Also used as the spacer before the detail text, so changing it changes both the row
        // padding and that gap.
        val horizontalPadding = 12f
        val padded = w.a_2.r(fullWidth, horizontalPadding, 10f)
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
        // These node updates must run after the create-or-reuse branch and before the first child
        // text is emitted.
        Q.u_2.v(E0.h_2.f, composer, rowPolicy)
        Q.u_2.v(E0.h_2.e, composer, localMap)
        Q.u_2.n(composer, compositeKeyHash, E0.h_2.g)
        Q.u_2.r(composer, E0.h_2.h)
        Q.u_2.v(E0.h_2.d, composer, materialized)
        // An empty string still emits the check text, so the row has the same children whether or
        // not on is set.
        val check = if (on) "\u2713" else ""
        val type = Type
        val meta = type.meta
        val checkSize = j3.d_2.y(16)
        val checkStyle = P0.N_2.a(meta, l0.w_2.d(4287620095L), checkSize, null, null, 0L, null, 0, 0L, null, 0, 0, 16777212)
        U1.Q_2.b(check, w.i0_2.m(modifier, 24f), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, checkStyle, composer, 48, 0,
            65532)
        val labelMeta = type.meta
        val labelSize = j3.d_2.y(16)
        val labelStyle = P0.N_2.a(labelMeta, r_2.c, labelSize, null, null, 0L, null, 0, 0L, null, 0, 0, 16777212)
        if (!(1.0f > 0.0)) {
            x.a_2.a("invalid weight; must be greater than zero")
        }
        U1.Q_2.b(label, w.T_2(j3.m_2.n(1.0f, Float.MAX_VALUE), true), 0L, 0L, null, null, null, 0L, null, null, 0L, 2,
            false, 1, 0, null, labelStyle, composer, 0, 3120, 55292)
        val detail = y2.l_2.I(index, details) as String?
        composerImpl.e0(457137670)
        // When the lookup yields null, neither the spacer nor the detail text is emitted.
        if (detail != null) {
            w.a_2.g(composer, w.i0_2.m(modifier, horizontalPadding))
            val detailMeta = type.meta
            val detailSize = j3.d_2.y(15)
            U1.Q_2.b(detail, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null,
                P0.N_2.a(detailMeta, l0.w_2.d(4287620095L), detailSize, null, null, 0L, null, 0, 0L, null, 0, 0, 16777212), composer,
                0, 3456, 53246)
        }
        // Runs on both paths after the null check, pairing with the e0 call before it; p(true)
        // must stay last, after every child.
        composerImpl.p(false)
        composerImpl.p(true)
    }
}
