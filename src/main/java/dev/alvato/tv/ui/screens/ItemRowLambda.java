/*
 * Reinvokes one of two composables from captured values. Kind 0 calls
 * HomeScreenKt.continueWatchingMenu with a PlexItem, a label and a click action; kind 1 calls
 * w.a_2.a with an e0.p_2, an e0.d_2 and a Y.f_2. Each constructor fixes kind, and the Object
 * fields hold different types depending on it.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.data.PlexItem;

/**
 * Restart lambda for a composable; {@code kind} selects which composable is called again.
 */
public final class ItemRowLambda implements H2.e_2 {
    public final int kind;
    public final boolean isSelected;
    public final Object payload;
    public final x2.c_2 action;
    public final Object tag;
    public final int changedFlags;

    public ItemRowLambda(PlexItem payload, boolean isSelected, String tag, H2.a_2 action, int changedFlags) {
        this.kind = 0;
        this.payload = payload;
        this.isSelected = isSelected;
        this.tag = tag;
        this.action = action;
        this.changedFlags = changedFlags;
    }

    public ItemRowLambda(e0.p_2 payload, e0.d_2 tag, boolean isSelected, Y.f_2 action, int changedFlags) {
        this.kind = 1;
        this.payload = payload;
        this.tag = tag;
        this.isSelected = isSelected;
        this.action = action;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // The constructors only set kind to 0 or 1, so the else branch serves kind 1.
        if (this.kind == 0) {
            PlexItem item = (PlexItem) this.payload;
            String label = (String) this.tag;
            H2.a_2 onClick = (H2.a_2) this.action;
            return HomeScreenKt.continueWatchingMenu(item, this.isSelected, label, onClick, this.changedFlags, ((Q.o_2) p1), ((Integer) p2).intValue());
        } else {
            e0.p_2 modifier = (e0.p_2) this.payload;
            e0.d_2 alignment = (e0.d_2) this.tag;
            Y.f_2 content = (Y.f_2) this.action;
            // The lowest bit is forced on before Q.u_2.y is applied; for example, changedFlags 6
            // becomes 7 (binary 110 | 001). The result of w.a_2.a is dropped, and x2.o_2.a is
            // returned instead.
            int updatedFlags = Q.u_2.y(this.changedFlags | 1);
            w.a_2.a(modifier, alignment, this.isSelected, content, ((Q.o_2) p1), updatedFlags);
            return x2.o_2.a;
        }
    }
}
