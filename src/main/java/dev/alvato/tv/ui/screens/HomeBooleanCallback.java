/*
 * Binds an action and an i0_2 to a one-argument function; kind 0 routes to toggleNavEntry, any
 * other kind to updateNavEntry.
 */
package dev.alvato.tv.ui.screens;

import H2.a_2;
import H2.c_2;

import Q.i0_2;

public final class HomeBooleanCallback implements c_2 {
    public final int kind;
    public final a_2 onConfirm;
    public final i0_2 state;

    public HomeBooleanCallback(a_2 onConfirm, i0_2 state, int kind) {
        this.kind = kind;
        this.onConfirm = onConfirm;
        this.state = state;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0:
    // The argument must be a non-null Boolean; unboxing null throws NullPointerException.
    return HomeScreenKt.toggleNavEntry(onConfirm, state, ((Boolean) arg).booleanValue());
            default:
    return HomeScreenKt.updateNavEntry(onConfirm, state, ((Boolean) arg).booleanValue());
        }
    }
}
