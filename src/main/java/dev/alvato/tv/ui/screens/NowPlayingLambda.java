/*
 * Holds an r1_2 and a kind tag. invoke casts its one argument to x_2 and passes both to
 * configureArtworkLayer for kind 0, or to configureBackdropLayer for any other kind.
 */
package dev.alvato.tv.ui.screens;

import H2.c_2;

import Q.r1_2;

import l0.x_2;

public final class NowPlayingLambda implements c_2 {
    public final int kind;
    public final r1_2 state;

    public NowPlayingLambda(r1_2 state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0:
    return NowPlayingScreenKt.configureArtworkLayer(state, (x_2) arg);
            default:
    return NowPlayingScreenKt.configureBackdropLayer(state, (x_2) arg);
        }
    }
}
