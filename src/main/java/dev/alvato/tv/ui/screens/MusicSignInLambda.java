/*
 * Routes stored values by kind either to a music tile method or to the sign-in screen method. Two
 * constructors share the untyped stateValue and contentFactory slots but put different types in
 * them, and invoke casts the slots back according to kind.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.UiState;

/** Two-argument content callback for music tiles (kinds 0 and 1) and the sign-in screen (kind 2). */
public final class MusicSignInLambda implements H2.e_2 {
    public final int kind;
    public final Object stateValue;
    public final H2.a_2 onClick;
    public final Object contentFactory;
    public final int index;

    public MusicSignInLambda(String stateValue, e0.p_2 contentFactory, H2.a_2 onClick, int index, int kind) { this.kind = kind; this.stateValue = stateValue; this.contentFactory = contentFactory; this.onClick = onClick; this.index = index; }

    /**
     * Fixes kind to 2 and places onConnectLogin in contentFactory, the slot the default branch
     * casts to H2.a_2.
     */
    public MusicSignInLambda(UiState uiState, H2.a_2 onQrLogin, H2.a_2 onConnectLogin, int index) { this.kind = 2; this.stateValue = uiState; this.onClick = onQrLogin; this.contentFactory = onConnectLogin; this.index = index; }

    @Override
    public final Object invoke(Object a, Object b) {
        switch (this.kind) {
            case 0: return MusicScreenKt.musicTextTile((String) stateValue, (e0.p_2) contentFactory, onClick, index, (Q.o_2) a, (Integer) b);
            case 1: return MusicScreenKt.checkedArtTile((String) stateValue, (e0.p_2) contentFactory, onClick, index, (Q.o_2) a, (Integer) b);
            // Reached for any kind other than 0 and 1. It reads stateValue as a UiState and
            // contentFactory as an H2.a_2, matching the layout the second constructor stores.
            default: return SignInScreenKt.invokeSignInScreen((UiState) stateValue, this.onClick, (H2.a_2) contentFactory, index, (Q.o_2) a, (Integer) b);
        }
    }
}
