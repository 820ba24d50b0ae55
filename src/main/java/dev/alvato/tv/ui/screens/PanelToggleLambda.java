/*
 * Calls HomeScreenKt.onPillClick when kind is 0 and PlayerOverlayKt.bindFocusTarget for any other
 * kind, passing the captured expanded flag and the two states first.
 */
package dev.alvato.tv.ui.screens;

import j0.r_2;

/**
 * One-argument lambda; {@code kind} selects the screen function it calls.
 */
public final class PanelToggleLambda implements H2.c_2 {
    public final boolean expanded;
    public final int kind;
    public final Object secondaryState;
    public final Object primaryState;

    public PanelToggleLambda(int kind, Object primaryState, Object secondaryState, boolean expanded) {
        this.kind = kind;
        this.expanded = expanded;
        this.primaryState = primaryState;
        this.secondaryState = secondaryState;
    }

    @Override
    public final Object invoke(Object p1) {
        // The two Object fields are cast differently per branch: H2.c_2 and Q.i0_2 for kind 0, two
        // j0.y_2 otherwise. The argument is likewise cast to j0.D_2 for kind 0 and to r_2
        // otherwise.
        return this.kind == 0 ? HomeScreenKt.onPillClick(this.expanded, ((H2.c_2) this.primaryState), ((Q.i0_2) this.secondaryState), ((j0.D_2) p1)) : PlayerOverlayKt.bindFocusTarget(this.expanded, ((j0.y_2) this.primaryState), ((j0.y_2) this.secondaryState), ((r_2) p1));
    }
}
