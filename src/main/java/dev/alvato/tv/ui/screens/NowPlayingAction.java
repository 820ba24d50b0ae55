/*
 * Binds one j0.y_2 value at construction. On invoke it passes that value and the single j0.r_2
 * argument to one of nine focus-configuration functions chosen by kind. Kinds 0 to 7 each pick a
 * fixed target; any other value runs bindFocusEnd.
 */
package dev.alvato.tv.ui.screens;

import j0.r_2;

/** Focus configuration callbacks bound to one focus target; {@code kind} selects which one runs. */
public final class NowPlayingAction implements H2.c_2 {

    public final j0.y_2 state;
    public final int kind;

    /**
     * Takes kind first and state second. Because the types differ, swapping them fails to compile
     * instead of misrouting.
     */
    public NowPlayingAction(int kind, j0.y_2 state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                return AboutScreenKt$AboutScreen$1$1$12$1.configureFocus(state, (r_2) obj);
            case 1:
                return HomeScreenKt$TopBar$6.configureFocus(state, (r_2) obj);
            case 2:
                return NowPlayingScreenKt$MiniNowPlayingPill$2.configureFocusPrimary(state, (r_2) obj);
            case 3:
                return NowPlayingScreenKt$MiniNowPlayingPill$2.configureFocusSecondary(state, (r_2) obj);
            case 4:
                return NowPlayingScreenKt$MiniNowPlayingPill$2.configureFocusTertiary(state, (r_2) obj);
            case 5:
                return SearchScreenKt$SearchScreen$6$12$4$2$1.configureFocus(state, (r_2) obj);
            case 6:
                return HomeScreenKt.navEntry(state, (r_2) obj);
            case 7:
                return PlayerOverlayKt.bindFocusStart(state, (r_2) obj);
            default:
                return PlayerOverlayKt.bindFocusEnd(state, (r_2) obj);
        }
    }
}
