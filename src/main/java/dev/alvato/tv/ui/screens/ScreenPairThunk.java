/*
 * Binds a no-argument action and an i0_2 to a no-argument function. Its invoke passes both to
 * HomeScreenKt.onHomeAction for kind 0, or to LibraryScreenKt.onLibraryAction for any other kind,
 * and returns that result.
 */
package dev.alvato.tv.ui.screens;

import H2.a_2;

import Q.i0_2;

public final class ScreenPairThunk implements a_2 {
    public final int kind;
    public final a_2 onClick;
    public final i0_2 state;

    public ScreenPairThunk(a_2 onClick, i0_2 state, int kind) {
        this.kind = kind;
        this.onClick = onClick;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
    return HomeScreenKt.onHomeAction(onClick, state);
            default:
    return LibraryScreenKt.onLibraryAction(onClick, state);
        }
    }
}
