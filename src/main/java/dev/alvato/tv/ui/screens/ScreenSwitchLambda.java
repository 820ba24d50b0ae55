/*
 * Reinvokes one of three composables from three captured Object values and two flag words,
 * appending the two invoke arguments: a now-playing lyric line, the about screen, or the home top
 * bar content.
 */
package dev.alvato.tv.ui.screens;

import android.graphics.Bitmap;

import dev.alvato.tv.AppViewModel;
import dev.alvato.tv.UiState;

/**
 * Restart lambda for a composable; {@code kind} selects which composable is called again.
 */
public final class ScreenSwitchLambda implements H2.e_2 {
    public final int kind;
    public final Object title;
    public final Object state;
    public final Object viewModel;
    public final int changedFlags;
    public final int changedFlags2;

    /**
     * Always sets kind 1. Its parameter order (state, viewModel, title) differs from the general
     * constructor's (title, state, viewModel).
     */
    public ScreenSwitchLambda(UiState state, AppViewModel viewModel, String title, int changedFlags, int changedFlags2) {
        this.kind = 1;
        this.state = state;
        this.viewModel = viewModel;
        this.title = title;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
    }

    public ScreenSwitchLambda(Object title, Object state, Object viewModel, int changedFlags, int changedFlags2, int n) {
        this.kind = n;
        this.title = title;
        this.state = state;
        this.viewModel = viewModel;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // The three Object fields change type per kind. Kind 0 reads title, state and viewModel as
        // String, LineState and e0.p_2; kind 1 reads them as String, UiState and AppViewModel. Any
        // other kind reads them as UiState, AppViewModel and Bitmap. A mismatch throws
        // ClassCastException here.
        switch (this.kind) {
            case 0: {
                Q.o_2 composer = (Q.o_2) p1;
                int changed = ((Integer) p2).intValue();
                return NowPlayingScreenKt.recomposeLyricLine((String) title, (LineState) state, (e0.p_2) viewModel,
                        changedFlags, changedFlags2, composer, changed);
            }
            case 1: {
                Q.o_2 composer = (Q.o_2) p1;
                int changed = ((Integer) p2).intValue();
                return AboutScreenKt.recomposeAboutScreen((UiState) state, (AppViewModel) viewModel, (String) title,
                        changedFlags, changedFlags2, composer, changed);
            }
            default: {
                Q.o_2 composer = (Q.o_2) p1;
                int changed = ((Integer) p2).intValue();
                return HomeScreenKt.topBarContent((UiState) title, (AppViewModel) state, (Bitmap) viewModel,
                        changedFlags, changedFlags2, composer, changed);
            }
        }
    }
}
