/*
 * Captures thirty-six values at construction. On invoke it forwards them in the same order,
 * followed by the two incoming arguments, to LibraryScreenKt.libraryScreenWithDefaults and returns
 * its result. There is no branching and no state beyond the final fields, so the instance behaves
 * the same on each invoke apart from what the incoming arguments carry.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.UiState;

/**
 * A {@code (Composer, int) -> Unit} that recomposes the library screen with the captured arguments.
 */
public final class LibraryBinaryFunction implements H2.e_2 {
    public final UiState state;
    public final H2.c_2 onSelect;
    public final H2.a_2 actionOne;
    public final H2.a_2 actionTwo;
    public final H2.a_2 actionThree;
    public final H2.c_2 onChange;
    public final H2.c_2 onPick;
    public final H2.a_2 actionFour;
    public final H2.a_2 actionFive;
    public final H2.a_2 actionSix;
    public final H2.a_2 actionSeven;
    public final H2.a_2 actionEight;
    public final H2.a_2 actionNine;
    public final H2.a_2 actionTen;
    public final H2.a_2 actionEleven;
    public final H2.a_2 actionTwelve;
    public final H2.a_2 actionThirteen;
    public final H2.c_2 onOpen;
    public final String text;
    public final int count;
    public final String label;
    public final H2.c_2 onLong;
    /**
     * enabled and visible are adjacent booleans, so their constructor arguments can be swapped
     * without a compile error.
     */
    public final boolean enabled;
    public final boolean visible;
    public final H2.a_2 actionFourteen;
    public final H2.a_2 actionFifteen;
    public final H2.a_2 actionSixteen;
    public final H2.a_2 actionSeventeen;
    public final H2.e_2 nestedFunction;
    public final String subtitle;
    public final boolean flag;
    public final int sizeOne;
    public final int sizeTwo;
    public final int sizeThree;
    public final int sizeFour;
    public final int sizeFive;

    /**
     * Seventeen H2.a_2 actions and five H2.c_2 callbacks are taken positionally. Runs of the same
     * type, actionFour to actionThirteen and actionFourteen to actionSeventeen, mean a misplaced
     * argument compiles without error. Values are stored without null checks.
     */
    public LibraryBinaryFunction(UiState state, H2.c_2 onSelect, H2.a_2 actionOne, H2.a_2 actionTwo, H2.a_2 actionThree, H2.c_2 onChange, H2.c_2 onPick, H2.a_2 actionFour, H2.a_2 actionFive, H2.a_2 actionSix, H2.a_2 actionSeven, H2.a_2 actionEight, H2.a_2 actionNine, H2.a_2 actionTen, H2.a_2 actionEleven, H2.a_2 actionTwelve, H2.a_2 actionThirteen, H2.c_2 onOpen, String text, int count, String label, H2.c_2 onLong, boolean enabled, boolean visible, H2.a_2 actionFourteen, H2.a_2 actionFifteen, H2.a_2 actionSixteen, H2.a_2 actionSeventeen, H2.e_2 nestedFunction, String subtitle, boolean flag, int sizeOne, int sizeTwo, int sizeThree, int sizeFour, int sizeFive) {
        this.state = state;
        this.onSelect = onSelect;
        this.actionOne = actionOne;
        this.actionTwo = actionTwo;
        this.actionThree = actionThree;
        this.onChange = onChange;
        this.onPick = onPick;
        this.actionFour = actionFour;
        this.actionFive = actionFive;
        this.actionSix = actionSix;
        this.actionSeven = actionSeven;
        this.actionEight = actionEight;
        this.actionNine = actionNine;
        this.actionTen = actionTen;
        this.actionEleven = actionEleven;
        this.actionTwelve = actionTwelve;
        this.actionThirteen = actionThirteen;
        this.onOpen = onOpen;
        this.text = text;
        this.count = count;
        this.label = label;
        this.onLong = onLong;
        this.enabled = enabled;
        this.visible = visible;
        this.actionFourteen = actionFourteen;
        this.actionFifteen = actionFifteen;
        this.actionSixteen = actionSixteen;
        this.actionSeventeen = actionSeventeen;
        this.nestedFunction = nestedFunction;
        this.subtitle = subtitle;
        this.flag = flag;
        this.sizeOne = sizeOne;
        this.sizeTwo = sizeTwo;
        this.sizeThree = sizeThree;
        this.sizeFour = sizeFour;
        this.sizeFive = sizeFive;
    }

    /**
     * Casts the first argument to Q.o_2 and unboxes the second from Integer. A null or non-Integer
     * second argument throws before libraryScreenWithDefaults is called, and nothing is forwarded.
     */
    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        Q.o_2 composer = (Q.o_2) composerObj;
        int changed = ((Integer) changedObj).intValue();
        int sizeFour = this.sizeFour;
        int sizeFive = this.sizeFive;
        // Thirty-eight arguments go out: the thirty-six fields in constructor order, then the cast
        // first argument and the unboxed int. Adding a parameter to the callee needs a new field,
        // a constructor argument and an entry here at the matching position.
        return LibraryScreenKt.libraryScreenWithDefaults(state, onSelect, actionOne, actionTwo, actionThree, onChange, onPick, actionFour, actionFive, actionSix, actionSeven, actionEight, actionNine, actionTen, actionEleven, actionTwelve, actionThirteen, onOpen, text, count, label, onLong, enabled, visible, actionFourteen, actionFifteen, actionSixteen, actionSeventeen, nestedFunction, subtitle, flag, sizeOne, sizeTwo, sizeThree, sizeFour, sizeFive, composer, changed);
    }
}
