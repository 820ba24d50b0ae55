/*
 * Captures ten values and a kind. On invoke it passes them with the two incoming arguments to
 * ArtistAlbumScreensKt.recomposeWholeTrackList when kind is 0, or to wholeTrackListUpdate
 * otherwise. Both targets take the same twelve-argument list in the same order.
 */
package dev.alvato.tv.ui.screens;

import java.util.List;

/**
 * A {@code (Composer, int) -> Unit} that recomposes a whole-track-list composable with the captured arguments.
 * The kind selects which function to call.
 */
public final class ArtistAlbumPairFunction implements H2.e_2 {
    public final int kind;
    public final List items;
    public final String query;
    public final j0.y_2 sortState;
    public final H2.c_2 onSelect;
    public final e0.p_2 filterState;
    public final boolean flagOne;
    public final boolean flagTwo;
    public final boolean flagThree;
    public final int sizeOne;
    public final int sizeTwo;

    /**
     * kind comes last, right after the two int sizes. Passing these three out of order still
     * compiles but changes both the sizes and the target.
     */
    public ArtistAlbumPairFunction(List items, String query, j0.y_2 sortState, H2.c_2 onSelect, e0.p_2 filterState, boolean flagOne, boolean flagTwo, boolean flagThree, int sizeOne, int sizeTwo, int kind) {
        this.kind = kind;
        this.items = items;
        this.query = query;
        this.sortState = sortState;
        this.onSelect = onSelect;
        this.filterState = filterState;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
        this.sizeOne = sizeOne;
        this.sizeTwo = sizeTwo;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        // The casts and unboxing sit inside each branch, but both branches do the same ones. A
        // null or non-Integer second argument therefore fails the same way whatever the kind.
        switch (kind) {
            default: {
                Q.o_2 composer = (Q.o_2) composerObj;
                int changed = ((Integer) changedObj).intValue();
                int sizeOne = this.sizeOne;
                int sizeTwo = this.sizeTwo;
                return ArtistAlbumScreensKt.wholeTrackListUpdate(items, query, sortState, onSelect, filterState, flagOne, flagTwo, flagThree, sizeOne, sizeTwo, composer, changed);
            }
            case 0: {
                Q.o_2 composer = (Q.o_2) composerObj;
                int changed = ((Integer) changedObj).intValue();
                int sizeOne = this.sizeOne;
                int sizeTwo = this.sizeTwo;
                return ArtistAlbumScreensKt.recomposeWholeTrackList(items, query, sortState, onSelect, filterState, flagOne, flagTwo, flagThree, sizeOne, sizeTwo, composer, changed);
            }
        }
    }
}
