/*
 * Holds ten constructor values in public final fields. When invoke runs, it adds its two incoming
 * arguments after them in one call to ArtistAlbumScreensKt.measureWholeTrackList and returns that
 * call's result unchanged. Nothing is computed here beyond two casts and a positional hand-off, so
 * the field order and the callee's parameter order must stay in step.
 */
package dev.alvato.tv.ui.screens;

import java.util.List;

/**
 * Forwards the captured track-list state, together with the scope and constraints it is invoked with, to
 * {@code measureWholeTrackList}.
 */
public final class ArtistAlbumFlagsFunction implements H2.e_2 {
    public final List items;
    public final int[] indices;
    public final boolean flagOne;
    public final boolean flagTwo;
    public final Q.g0_2 sortOne;
    public final Q.g0_2 sortTwo;
    public final Q.g0_2 sortThree;
    public final j0.y_2 sortState;
    public final H2.c_2 onSelect;
    public final boolean flagFour;

    public ArtistAlbumFlagsFunction(List items, int[] indices, boolean flagOne, boolean flagTwo, Q.g0_2 sortOne, Q.g0_2 sortTwo, Q.g0_2 sortThree, j0.y_2 sortState, H2.c_2 onSelect, boolean flagFour) {
        this.items = items;
        this.indices = indices;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.sortOne = sortOne;
        this.sortTwo = sortTwo;
        this.sortThree = sortThree;
        this.sortState = sortState;
        this.onSelect = onSelect;
        this.flagFour = flagFour;
    }

    /**
     * The first argument is cast to C0.s0_2 and the second to b1.a_2. A call with other types
     * fails with ClassCastException before measureWholeTrackList runs.
     */
    @Override
    public final Object invoke(Object scopeObj, Object constraintsObj) {
        C0.s0_2 scope = (C0.s0_2) scopeObj;
        b1.a_2 constraints = (b1.a_2) constraintsObj;
        H2.c_2 onSelect = this.onSelect;
        boolean flagFour = this.flagFour;
        return ArtistAlbumScreensKt.measureWholeTrackList(items, indices, flagOne, flagTwo, sortOne, sortTwo, sortThree, sortState, onSelect, flagFour, scope, constraints);
    }
}
