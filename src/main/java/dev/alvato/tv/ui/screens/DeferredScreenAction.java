/*
 * Holds two untyped captured values and an integer kind. On invoke it casts both values to the
 * types the selected screen function expects and calls it with no further input. The constructor
 * caller must pair each kind with values of the right types, because a mismatch surfaces as
 * ClassCastException only when invoke runs.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.AppViewModel;
import dev.alvato.tv.data.PlexItem;
import dev.alvato.tv.live.LiveChannel;

/** Argument-less screen callbacks over two captured values; {@code kind} selects which one runs. */
public final class DeferredScreenAction implements H2.a_2 {
    public final int kind;
    public final Object secondary;
    public final Object primary;

    /**
     * Fixes kind to 4 and stores the first parameter as secondary. Case 4 in invoke passes
     * secondary first, so toggleSection receives its arguments in this constructor's parameter
     * order.
     */
    public DeferredScreenAction(Q.i0_2 secondary, Q.i0_2 primary) {
        this.kind = 4;
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * Parameter order here is primary, secondary, kind, while the other constructor takes
     * secondary first. Callers must check which constructor they are using.
     */
    public DeferredScreenAction(Object primary, Object secondary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return HomeScreenKt$HomeScreen$24$1$2$1$3$1$1.clearMatchingTarget((CwMenuTarget) primary, (Q.i0_2) secondary);
            case 1:
                PlexItem plexItem = (PlexItem) secondary;
                return SearchScreenKt$SearchScreen$6$12$4$3$3$1$1$1$1$2$1.openResult((AppViewModel) primary, plexItem);
            case 2:
                return HomeScreenKt.onSectionAction((H2.c_2) primary, (H2.a_2) secondary);
            case 3:
                return LiveScreenKt.selectChannel((H2.c_2) primary, (LiveChannel) secondary);
            case 4:
                return NowPlayingScreenKt.toggleSection((Q.i0_2) secondary, (Q.i0_2) primary);
            case 5:
                j0.y_2 focusRequester = (j0.y_2) secondary;
                return PlayerOverlayKt.applyOverlayFocus((PlayerOverlayState) primary, focusRequester);
            // Kind 6 and any value other than 0 to 5 run searchWithQuery, which reads primary as
            // the view model.
            default:
                return SearchScreenKt.searchWithQuery((AppViewModel) primary, (Q.i0_2) secondary);
        }
    }
}
