/*
 * Holds seven untyped captured values and one of four kinds, and on invoke casts them back and
 * forwards them to a single screen function. Each constructor fixes kind and writes its parameters
 * into the shared fields in its own layout. The matching branch in invoke reads that same layout,
 * so a field's name does not say what it holds for a given kind. Changing a constructor's
 * assignments needs the same change in its branch, or casts fail at invoke.
 */
package dev.alvato.tv.ui.screens;

import android.content.Context;

import d.j_2;

import dev.alvato.tv.AppViewModel;
import dev.alvato.tv.UiState;

import java.util.List;

/**
 * Argument-less callbacks over seven captured values; each constructor fixes {@code kind}
 * and which values are held.
 */
public final class ScreenLaunchProducer implements H2.a_2 {
    public final Object source;
    public final Q.i0_2 state;
    public final Object uiState;
    public final Object thirdState;
    public final Object fourthState;
    public final Object secondState;
    public final Object fifthState;
    public final int kind;

    /**
     * Kind 1 stores the three focus values in thirdState, fourthState and fifthState, and the
     * second state holder in secondState. This matches the argument order libraryFocusAction
     * receives.
     */
    public ScreenLaunchProducer(H2.a_2 action, Q.i0_2 state, UiState uiState, j0.y_2 firstFocus,
            j0.y_2 secondFocus, Q.i0_2 secondState, j0.y_2 thirdFocus) {
        this.kind = 1;
        this.source = action;
        this.state = state;
        this.uiState = uiState;
        this.thirdState = firstFocus;
        this.fourthState = secondFocus;
        this.secondState = secondState;
        this.fifthState = thirdFocus;
    }

    /**
     * Kind 3 stores the first focus value in uiState, and invoke passes it third to
     * nowPlayingFocusAction.
     */
    public ScreenLaunchProducer(H2.a_2 action, Q.i0_2 state, j0.y_2 firstFocus, Q.i0_2 secondState,
            Q.i0_2 thirdState, Q.i0_2 fourthState, j0.y_2 secondFocus) {
        this.kind = 3;
        this.source = action;
        this.state = state;
        this.uiState = firstFocus;
        this.secondState = secondState;
        this.thirdState = thirdState;
        this.fourthState = fourthState;
        this.fifthState = secondFocus;
    }

    /**
     * Kind 0 puts the context in source, the j_2 launcher in uiState and the view model in
     * fifthState. invoke hands the view model sixth and fourthState last.
     */
    public ScreenLaunchProducer(Context context, j_2 launcher, Q.i0_2 state, Q.i0_2 secondState,
            Q.i0_2 thirdState, AppViewModel appViewModel, Q.i0_2 fourthState) {
        this.kind = 0;
        this.source = context;
        this.state = state;
        this.uiState = launcher;
        this.secondState = secondState;
        this.thirdState = thirdState;
        this.fifthState = appViewModel;
        this.fourthState = fourthState;
    }

    /**
     * Kind 2 puts the UiState in source and the state holder in state, while uiState holds the
     * first action.
     */
    public ScreenLaunchProducer(UiState uiState, H2.a_2 firstAction, List list, H2.a_2 secondAction,
            Q.i0_2 state, List secondList, j0.y_2 focus) {
        this.kind = 2;
        this.source = uiState;
        this.uiState = firstAction;
        this.secondState = list;
        this.thirdState = secondAction;
        this.state = state;
        this.fourthState = secondList;
        this.fifthState = focus;
    }

    @Override
    public final Object invoke() {
        // Only the constructors set kind, to 1, 3, 0 or 2, so the default branch is reached by
        // kind 3 alone.
        switch (kind) {
            case 0: {
                Q.i0_2 second = (Q.i0_2) secondState;
                Q.i0_2 third = (Q.i0_2) thirdState;
                return SearchScreenKt$SearchScreen$6$12$4$2$1.launchFromContext((Context) source, (j_2) uiState, state, second, third, (AppViewModel) fifthState, (Q.i0_2) fourthState);
            }
            case 1: {
                j0.y_2 firstFocus = (j0.y_2) thirdState;
                j0.y_2 secondFocus = (j0.y_2) fourthState;
                return LibraryScreenKt.libraryFocusAction((H2.a_2) source, state, (UiState) uiState, firstFocus, secondFocus, (Q.i0_2) secondState, (j0.y_2) fifthState);
            }
            case 2: {
                H2.a_2 secondAction = (H2.a_2) thirdState;
                Q.i0_2 current = state;
                return MusicScreenKt.musicFocusAction((UiState) source, (H2.a_2) uiState, (List) secondState, secondAction, current, (List) fourthState, (j0.y_2) fifthState);
            }
            default: {
                Q.i0_2 second = (Q.i0_2) secondState;
                Q.i0_2 third = (Q.i0_2) thirdState;
                return NowPlayingScreenKt.nowPlayingFocusAction((H2.a_2) source, state, (j0.y_2) uiState, second, third, (Q.i0_2) fourthState, (j0.y_2) fifthState);
            }
        }
    }
}
