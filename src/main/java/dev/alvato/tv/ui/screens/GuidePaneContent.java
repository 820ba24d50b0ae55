/*
 * Captures nine pieces of screen state and, on each two-argument call, forwards them with both
 * call arguments to one static function that builds the guide pane's subcompose layout. Nothing is
 * computed here; the class only holds the values between calls.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.UiState;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// Measure callback for the guide pane's subcompose layout
public final class GuidePaneContent implements Function2 {

    public final UiState uiState;
    public final int[] indices;
    public final Q.g0_2 leftState;
    public final Q.g0_2 rightState;
    public final j0.y_2 selected;
    public final List items;
    public final Function1 onSelect;
    public final j0.y_2 stateSource;
    public final Q.g0_2 lastState;

    /**
     * Parameter order differs from the forwarded order: leftState and rightState come seventh and
     * eighth here but third and fourth in the call, so construct by this signature, not by the
     * call's.
     */
    public GuidePaneContent(UiState uiState, int[] iArr, j0.y_2 selected, List items, Function1 onSelect, j0.y_2 stateSource, Q.g0_2 leftState, Q.g0_2 rightState, Q.g0_2 lastState) {
        this.uiState = uiState;
        this.indices = iArr;
        this.leftState = leftState;
        this.rightState = rightState;
        this.selected = selected;
        this.items = items;
        this.onSelect = onSelect;
        this.stateSource = stateSource;
        this.lastState = lastState;
    }

    @Override
    public Object invoke(Object arg1, Object firstArg) {
        // Both casts run on every call, so an argument of another type throws ClassCastException.
        C0.s0_2 source = (C0.s0_2) arg1;
        b1.a_2 config = (b1.a_2) firstArg;
        UiState src = this.uiState;
        int[] ids = this.indices;
        Q.g0_2 stateLeft = this.leftState;
        Q.g0_2 stateRight = this.rightState;
        j0.y_2 stateGroup = this.selected;
        List stateRows = this.items;
        Function1 stateCallback = this.onSelect;
        j0.y_2 stateProperties = this.stateSource;
        Q.g0_2 stateStack = this.lastState;
        return LiveScreenKt$GuidePane$5.createSubcomposeLayout(src, ids, stateLeft, stateRight, stateGroup, stateRows, stateCallback, stateProperties, stateStack, source, config);
    }
}
