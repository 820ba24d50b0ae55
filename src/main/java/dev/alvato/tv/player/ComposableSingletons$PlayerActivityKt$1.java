/*
 * Passes the fixed label "Play" to Q_2.b, together with the meta style from Type and a modifier
 * from w.a_2.r(m_2.a, 14, 8). A single shared INSTANCE is reused.
 */
package dev.alvato.tv.player;

import P0.N_2;

import Q.o_2;
import Q.t;

import U1.Q_2;

import dev.alvato.tv.ui.theme.Type;

import e0.m_2;

final class ComposableSingletons$PlayerActivityKt$1 implements H2.e_2 {
    public static final ComposableSingletons$PlayerActivityKt$1 INSTANCE = new ComposableSingletons$PlayerActivityKt$1();

    @Override
    public Object invoke(Object composerObj, Object changedObj) {
        // Unboxes the change flags from the generic call, forwards them to the typed overload, and
        // returns x2.o_2.a as the result.
        invoke((o_2) composerObj, ((Number) changedObj).intValue());
        return x2.o_2.a;
    }

    public final void invoke(o_2 composer, int changed) {
        // Skip recomposition when nothing changed and the composer allows skipping.
        if ((changed & 3) == 2) {
            t composerImpl = (t) composer;
            if (composerImpl.G()) {
                composerImpl.Y();
                return;
            }
        }
        N_2 meta = Type.INSTANCE.getMeta();
        Q_2.b("Play", w.a_2.r(m_2.a, 14, 8), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, meta,
                composer, 54, 1572864, 65532);
    }

    public ComposableSingletons$PlayerActivityKt$1() {}
}
