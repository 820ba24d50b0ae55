/*
 * Packs three untyped operands and a kind tag into a no-argument function. Its invoke casts the
 * operands back to the types the chosen routine expects, in DetailScreenKt, NowPlayingScreenKt,
 * HomeScreenKt or MusicScreenKt. The meaning of source, target and extra changes with kind, so a
 * caller must pair each kind with operands of the matching types. Otherwise the cast throws
 * ClassCastException at invoke time, not at construction.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.UiState;
import dev.alvato.tv.data.PlexItem;

import H2.a_2;
import H2.c_2;
import H2.g_2;

import Q.i0_2;

import j0.y_2;

import n.A_2;

public final class ScreenCallback implements a_2 {
    public final int kind;
    public final Object source;
    public final Object target;
    public final Object extra;

    public ScreenCallback(Object source, Object target, Object extra, int kind) {
        this.kind = kind;
        this.source = source;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
    UiState uiState = (UiState) source;
                g_2 onItemAction = (g_2) target;
                PlexItem item = (PlexItem) extra;
                return DetailScreenKt$DetailScreen$27$1$1$1$4.openItem(uiState, onItemAction, item);
            case 1:
    return NowPlayingScreenKt$NowPlayingScreen$13$2$3.onNowPlayingFocus((A_2) source, (i0_2) target, (y_2) extra);
            case 2:
    return HomeScreenKt.onMenuTargetConfirm((CwMenuTarget) source, (i0_2) target, (i0_2) extra);
            case 3:
    a_2 firstAction = (a_2) source;
                c_2 callback = (c_2) target;
                a_2 secondAction = (a_2) extra;
                return HomeScreenKt.runHomeActions(firstAction, callback, secondAction);
            // Any kind outside 0 to 3 lands here; source is the String and is passed last.
            default:
    a_2 action = (a_2) target;
                c_2 onResult = (c_2) extra;
                String query = (String) source;
                return MusicScreenKt.onMusicQuery(action, onResult, query);
        }
    }
}
