/*
 * Binds a c_2 callback and a PlexItem to a no-argument function whose invoke hands both to one of
 * two selectItem routines, chosen by kind.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.data.PlexItem;

import H2.a_2;
import H2.c_2;

public final class DetailActionThunk implements a_2 {
    public final int kind;
    public final c_2 onSelect;
    public final PlexItem item;

    public DetailActionThunk(c_2 onSelect, PlexItem item, int kind) {
        this.kind = kind;
        this.onSelect = onSelect;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
    return DetailScreenKt$DetailScreen$27$1$1$1$4.selectItem(onSelect, item);
            // Any kind but 0, negative ones included, takes this branch.
            default:
    return HomeScreenKt$ContinueWatchingPanel$3$1$3$1$1.selectItem(onSelect, item);
        }
    }
}
