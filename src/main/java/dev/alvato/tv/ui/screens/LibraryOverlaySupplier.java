package dev.alvato.tv.ui.screens;

import java.util.List;

/**
 * A state-holder {@code () -> Unit}. Kind 0 requests focus on a grid entry (list, scroll state, index array); any
 * other kind closes the panel and moves focus.
 */
public final class LibraryOverlaySupplier implements H2.a_2 {
    public final int kind;
    public final j0.y_2 state;
    /**
     * first, second and indices are typed Object because their real types depend on the kind; see
     * invoke.
     */
    public final Object first;
    public final Object second;
    public final Object indices;

    public LibraryOverlaySupplier(j0.y_2 state, Object first, Object second, Object indices, int kind) {
        this.kind = kind;
        this.state = state;
        this.first = first;
        this.second = second;
        this.indices = indices;
    }

    @Override
    public final Object invoke() {
        // A mismatch between the kind and the captured objects throws ClassCastException here, not
        // at construction. Kind 0 needs a List, a scroll state and an int array.
        switch (kind) {
            default: {
                j0.y_2 first = (j0.y_2) this.first;
                j0.y_2 second = (j0.y_2) this.second;
                return PlayerOverlayKt.closePanelAndFocus(state, first, second, (Q.i0_2) indices);
            }
            case 0: return LibraryScreenKt.requestGridEntryFocus(state, (List) this.first, (z.y_2) this.second, (int[]) indices);
        }
    }
}
