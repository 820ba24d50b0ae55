/*
 * Stores a list, callbacks, flags, counters, four j0.y_2 values and a label at construction. It
 * then forwards them all, plus the two invoke arguments, to one of two MusicScreenKt methods. The
 * kind field alone decides the target, and nothing is recomputed between calls.
 */
package dev.alvato.tv.ui.screens;

import java.util.List;

/** Two-argument content callback that forwards its captured state to a music list composable chosen by {@code kind}. */
public final class MusicLambda implements H2.e_2 {
    public final int kind;
    /**
     * A raw List, so element types are not checked here, and the target method receives the same
     * list reference.
     */
    public final List items;
    public final H2.a_2 onClick;
    public final H2.c_2 onLongPress;
    public final boolean isSelected;
    public final int index;
    public final j0.y_2 stateA;
    public final j0.y_2 stateB;
    public final j0.y_2 stateC;
    public final int count;
    public final H2.c_2 onAction;
    public final String label;
    public final j0.y_2 stateD;
    public final int firstIndex;
    public final int secondIndex;
    public final int thirdIndex;
    public final int fourthIndex;
    public final int fifthIndex;

    /**
     * kind is accepted last but stored first; it is used only for dispatch and is never forwarded.
     */
    public MusicLambda(List items, H2.a_2 onClick, H2.c_2 onLongPress, boolean isSelected, int index, j0.y_2 stateA, j0.y_2 stateB, j0.y_2 stateC, int count, H2.c_2 onAction, String label, j0.y_2 stateD, int firstIndex, int secondIndex, int thirdIndex, int fourthIndex, int fifthIndex, int kind) { this.kind = kind; this.items = items; this.onClick = onClick; this.onLongPress = onLongPress; this.isSelected = isSelected; this.index = index; this.stateA = stateA; this.stateB = stateB; this.stateC = stateC; this.count = count; this.onAction = onAction; this.label = label; this.stateD = stateD; this.firstIndex = firstIndex; this.secondIndex = secondIndex; this.thirdIndex = thirdIndex; this.fourthIndex = fourthIndex; this.fifthIndex = fifthIndex; }

    @Override
    public final Object invoke(Object a, Object b) {
        switch (this.kind) {
            case 0: return MusicScreenKt.I(items, onClick, onLongPress, isSelected, index, stateA, stateB, stateC, count, onAction, label, stateD, firstIndex, secondIndex, thirdIndex, fourthIndex, fifthIndex, (Q.o_2) a, (Integer) b);
            // The default covers every kind except 0, so kind 1 and kind 9 both call E. The casts
            // on a and b throw ClassCastException when given other types.
            default: return MusicScreenKt.E(items, onClick, onLongPress, isSelected, index, stateA, stateB, stateC, count, onAction, label, stateD, firstIndex, secondIndex, thirdIndex, fourthIndex, fifthIndex, (Q.o_2) a, (Integer) b);
        }
    }
}
