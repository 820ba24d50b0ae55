/*
 * Carries six captured values into one of three screen functions. Kind 0 adds home row items, kind
 * 1 builds a live recording row, and any other kind handles the search screen's microphone
 * permission result. The six Object fields hold different types per kind and are cast only inside
 * invoke, so a wrong combination fails there and not at construction.
 */
package dev.alvato.tv.ui.screens;

import android.content.Context;

import dev.alvato.tv.AppViewModel;
import dev.alvato.tv.HomeRow;
import dev.alvato.tv.UiState;

import java.util.List;

import y.r_2;

/**
 * One-argument lambda with six captured values; {@code kind} selects the screen function it calls.
 */
public final class PanelContentLambda implements H2.c_2 {
    public final Object primary;
    public final Object stateA;
    public final Object stateB;
    public final Object onAction;
    public final Object extraState;
    public final Object onSelect;
    public final int kind;

    /**
     * Always sets kind 1. This constructor takes onSelect before extraState, while the general
     * constructor below takes extraState before onSelect.
     */
    public PanelContentLambda(UiState primary, j0.y_2 stateA,
                               j0.y_2 stateB, H2.a_2 onAction,
                               H2.c_2 onSelect, Q.g0_2 extraState) {
        this.kind = 1;
        this.primary = primary;
        this.stateA = stateA;
        this.stateB = stateB;
        this.onAction = onAction;
        this.onSelect = onSelect;
        this.extraState = extraState;
    }

    public PanelContentLambda(Object primary, Object stateA, Object stateB,
                               Object onAction, Object extraState,
                               Object onSelect, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.stateA = stateA;
        this.stateB = stateB;
        this.onAction = onAction;
        this.extraState = extraState;
        this.onSelect = onSelect;
    }

    @Override
    public final Object invoke(Object p1) {
        // For kinds 0 and 1 the argument is cast to r_2. For every other kind it is unboxed to
        // boolean, so a null argument there throws NullPointerException.
        if (this.kind == 0) {
            return HomeScreenKt$ContinueWatchingPanel$3.addRowItems(
                (HomeRow) this.primary, (List) this.stateA, (e0.p_2) this.stateB,
                (H2.e_2) this.onAction, (H2.e_2) this.extraState,
                (H2.c_2) this.onSelect, (r_2) p1);
        } else if (this.kind == 1) {
            return LiveScreenKt.buildRecordingRow(
                (UiState) this.primary, (j0.y_2) this.stateA, (j0.y_2) this.stateB,
                (H2.a_2) this.onAction, (H2.c_2) this.onSelect,
                (Q.g0_2) this.extraState, (r_2) p1);
        } else {
            return SearchScreenKt.onMicPermissionResult(
                (Context) this.primary, (Q.i0_2) this.stateA,
                (Q.i0_2) this.stateB, (Q.i0_2) this.onAction,
                (AppViewModel) this.extraState, (Q.i0_2) this.onSelect,
                ((Boolean) p1).booleanValue());
        }
    }
}
