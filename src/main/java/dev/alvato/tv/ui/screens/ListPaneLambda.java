/*
 * Wraps a focus-properties function with a fixed index and source. invoke passes both, plus its
 * r_2 argument, to the function chosen by kind.
 */
package dev.alvato.tv.ui.screens;

import j0.r_2;

import java.util.List;

/**
 * One-argument lambda over an index and a captured value; {@code kind} selects the function it calls.
 */
public final class ListPaneLambda implements H2.c_2 {
    public final int index;
    public final Object source;
    public final int kind;

    public ListPaneLambda(int index, Object source, int kind) {
        this.kind = kind;
        this.index = index;
        this.source = source;
    }

    @Override
    public final Object invoke(Object p1) {
        // Kinds 0 and 1 cast source to List, and every other kind casts it to j0.y_2. The source
        // given to the constructor must match the kind, or invoke throws ClassCastException.
        switch (this.kind) {
            case 0:
                return PlayerOverlayKt$PlayerOverlay$22$13.focusPropertiesForIndex(
                    this.index, (List) this.source, (r_2) p1);
            case 1:
                return PlayerOverlayKt.focusOptionProperties(
                    this.index, (List) this.source, (r_2) p1);
            default:
                return LiveScreenKt$GuidePane$5$1$1$list$1.applyFocusProperties(
                    this.index, (j0.y_2) this.source, (r_2) p1);
        }
    }
}
