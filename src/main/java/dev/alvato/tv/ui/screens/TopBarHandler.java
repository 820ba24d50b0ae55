/*
 * Forwards one captured callback and a call-time argument to onFocusChanged when kind is 0,
 * reading the argument as j0.D_2. For any other kind it calls overlayDisposableEffect, reading the
 * argument as Q.L_2.
 */
package dev.alvato.tv.ui.screens;

/** Single-argument callbacks wrapping one captured callback; {@code kind} selects which one runs. */
public final class TopBarHandler implements H2.c_2 {
    public final H2.c_2 source;
    public final int kind;

    public TopBarHandler(H2.c_2 source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                return HomeScreenKt$TopBar$6.onFocusChanged(source, (j0.D_2) obj);
            default:
                return PlayerOverlayKt.overlayDisposableEffect(source, (Q.L_2) obj);
        }
    }
}
