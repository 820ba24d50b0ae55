/*
 * Holds seven captured values and, when called with a composer and an int, passes all of them on
 * to one of three static LiveScreenKt functions. Each branch sends the same arguments in the same
 * order; kind, set once in the constructor, only picks the target.
 */
package dev.alvato.tv.ui.screens;

import androidx.compose.runtime.Composer;

import dev.alvato.tv.UiState;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// Composable callback that forwards its captured arguments to one of three LiveScreenKt functions, chosen by kind
public final class LiveScreenCallback implements Function2 {

    public final UiState uiState;
    public final Function1 firstSelector;
    public final Function1 secondSelector;
    public final j0.y_2 firstSource;
    public final j0.y_2 secondSource;
    public final int startIndex;
    public final int endIndex;
    /**
     * 0 selects renderGuidePane, 1 showGuidePane, and any other value renderGuidePanel.
     */
    public final int kind;

    /**
     * kind is the last parameter; the two Function1 and two j0.y_2 values are kept in the order
     * given and forwarded in that order.
     */
    public LiveScreenCallback(UiState uiState, Function1 firstSelector, Function1 secondSelector, j0.y_2 firstSource, j0.y_2 secondSource, int startIndex, int endIndex, int kind) {
        this.kind = kind;
        this.uiState = uiState;
        this.firstSelector = firstSelector;
        this.secondSelector = secondSelector;
        this.firstSource = firstSource;
        this.secondSource = secondSource;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    @Override
    public Object invoke(Object arg1, Object firstArg) {
        // Casts sit inside each branch, so a wrong argument type surfaces as ClassCastException
        // whichever target is chosen, and a null int argument fails on unboxing.
        switch (this.kind) {
            case 0:
                Composer p0 = (Composer) arg1;
                int p1 = (Integer) firstArg;
                return LiveScreenKt.renderGuidePane(this.uiState, this.firstSelector, this.secondSelector, this.firstSource, this.secondSource, this.startIndex, this.endIndex, p0, p1);
            case 1:
                Composer p02 = (Composer) arg1;
                int p12 = (Integer) firstArg;
                return LiveScreenKt.showGuidePane(this.uiState, this.firstSelector, this.secondSelector, this.firstSource, this.secondSource, this.startIndex, this.endIndex, p02, p12);
            default:
                Composer p03 = (Composer) arg1;
                int p13 = (Integer) firstArg;
                return LiveScreenKt.renderGuidePanel(this.uiState, this.firstSelector, this.secondSelector, this.firstSource, this.secondSource, this.startIndex, this.endIndex, p03, p13);
        }
    }
}
