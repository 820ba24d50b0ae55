/*
 * Forwards a home-row item and its position to one of two row-item handlers. Along with them go
 * the row, the selection callback and the three state holders captured at construction. Kind 0
 * picks onRowItemPrimary; every other value picks onRowItemSecondary.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.HomeRow;
import dev.alvato.tv.data.PlexItem;

/** Item callbacks of a home row, called with the item and its position. */
public final class HomeRowItemAction implements H2.e_2 {
    public final HomeRow row;
    public final H2.e_2 onSelect;
    public final Q.i0_2 focusState;
    public final Q.i0_2 scrollState;
    public final Q.i0_2 visibility;
    public final int kind;

    public HomeRowItemAction(HomeRow homeRow, H2.e_2 onSelect, Q.i0_2 focusState, Q.i0_2 scrollState,
            Q.i0_2 visibility, int kind) {
        this.kind = kind;
        this.row = homeRow;
        this.onSelect = onSelect;
        this.focusState = focusState;
        this.scrollState = scrollState;
        this.visibility = visibility;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0: {
                PlexItem plexItem = (PlexItem) obj;
                // The second argument must be a non-null Integer, since unboxing null throws
                // NullPointerException. A position of 2 reaches the handler as the int 2.
                int intValue = ((Integer) obj2).intValue();
                Q.i0_2 scrollState = this.scrollState;
                Q.i0_2 visibility = this.visibility;
                return HomeScreenKt$HomeScreen$24$1$2$1$3$1$1.onRowItemPrimary(row, onSelect, focusState, scrollState, visibility, plexItem, intValue);
            }
            default: {
                PlexItem plexItem = (PlexItem) obj;
                int intValue = ((Integer) obj2).intValue();
                Q.i0_2 scrollState = this.scrollState;
                Q.i0_2 visibility = this.visibility;
                return HomeScreenKt$HomeScreen$24$1$2$1$3$1$1.onRowItemSecondary(row, onSelect, focusState, scrollState, visibility, plexItem, intValue);
            }
        }
    }
}
