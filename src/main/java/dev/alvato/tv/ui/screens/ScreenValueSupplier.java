/*
 * Calls one of three static screen functions with its captured value.
 */
package dev.alvato.tv.ui.screens;

import kotlin.jvm.functions.Function0;

// Calls the screen function chosen by kind with the captured value
public final class ScreenValueSupplier implements Function0 {

    public final Object payload;
    public final int kind;

    /**
     * Unlike the other adapters here, kind comes first and the payload second.
     */
    public ScreenValueSupplier(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return MusicScreenKt.trackRowMenu((j0.y_2) this.payload);
            case 1:
                return PlayerOverlayKt.focusOverlay((j0.y_2) this.payload);
            // Kind 2 and any other value land here, and need a y.y_2 payload instead of j0.y_2.
            default:
                return HomeScreenKt.isListScrolled((y.y_2) this.payload);
        }
    }
}
