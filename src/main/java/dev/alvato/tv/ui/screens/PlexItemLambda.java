/*
 * Captures an item, a state holder, a selection flag, a click callback and two ints, then forwards
 * them on each two-argument invoke to a static method chosen by kind. Kinds 0 to 6 go to
 * MusicScreenKt methods with a PlexItem, while the default goes to HomeScreenKt.j0 with artwork
 * and a Bitmap. Both layouts share the untyped item and stateHolder fields, which invoke casts
 * back according to kind.
 */
package dev.alvato.tv.ui.screens;

import android.graphics.Bitmap;

import dev.alvato.tv.data.PlexItem;

/** Two-argument content callback for music item rows (kinds 0 to 6) and home artwork (kind 7). */
public final class PlexItemLambda implements H2.e_2 {
    public final int kind;
    public final Object item;
    public final Object stateHolder;
    public final boolean isSelected;
    public final H2.a_2 onClick;
    public final int index;
    public final int count;

    public PlexItemLambda(PlexItem item, e0.p_2 stateHolder, boolean isSelected, H2.a_2 onClick, int index, int count, int kind) { this.kind = kind; this.item = item; this.stateHolder = stateHolder; this.isSelected = isSelected; this.onClick = onClick; this.index = index; this.count = count; }

    /**
     * Fixes kind to 7 and stores the artwork in item and the Bitmap in stateHolder, which are the
     * slots the default branch reads.
     */
    public PlexItemLambda(r0.f_2 artwork, boolean isSelected, Bitmap bitmap, H2.a_2 onClick, int index, int count) { this.kind = 7; this.item = artwork; this.isSelected = isSelected; this.stateHolder = bitmap; this.onClick = onClick; this.index = index; this.count = count; }

    @Override
    public final Object invoke(Object a, Object b) {
        switch (this.kind) {
            case 0: return MusicScreenKt.j((PlexItem) item, (e0.p_2) stateHolder, isSelected, onClick, index, count, (Q.o_2) a, (Integer) b);
            case 1: return MusicScreenKt.l((PlexItem) item, (e0.p_2) stateHolder, isSelected, onClick, index, count, (Q.o_2) a, (Integer) b);
            case 2: return MusicScreenKt.z((PlexItem) item, (e0.p_2) stateHolder, isSelected, onClick, index, count, (Q.o_2) a, (Integer) b);
            case 3: return MusicScreenKt.q((PlexItem) item, (e0.p_2) stateHolder, isSelected, onClick, index, count, (Q.o_2) a, (Integer) b);
            case 4: return MusicScreenKt.U((PlexItem) item, (e0.p_2) stateHolder, isSelected, onClick, index, count, (Q.o_2) a, (Integer) b);
            case 5: return MusicScreenKt.J((PlexItem) item, (e0.p_2) stateHolder, isSelected, onClick, index, count, (Q.o_2) a, (Integer) b);
            case 6: return MusicScreenKt.D((PlexItem) item, (e0.p_2) stateHolder, isSelected, onClick, index, count, (Q.o_2) a, (Integer) b);
            // Any kind above 6, or any negative kind, lands here; kind 7 is the value the second
            // constructor sets.
            default: return HomeScreenKt.j0((r0.f_2) item, isSelected, (Bitmap) stateHolder, onClick, index, count, (Q.o_2) a, (Integer) b);
        }
    }
}
