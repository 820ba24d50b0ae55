package dev.alvato.tv.ui.screens;

import dev.alvato.tv.UiState;

/**
 * A {@code (Composer, int) -> Unit} that recomposes the settings screen with the captured arguments.
 */
public final class SettingsBinaryFunction implements H2.e_2 {
    /**
     * Holds every argument of composeSettingsScreen so the screen can be recomposed later with the
     * same values. The field order matches that call's parameter order.
     */
    public final UiState state;
    public final H2.c_2 onSelect;
    public final H2.a_2 actionOne;
    public final H2.a_2 actionTwo;
    public final H2.a_2 actionThree;
    public final H2.e_2 nestedFunction;
    public final H2.c_2 onChange;
    public final H2.a_2 actionFour;
    public final H2.a_2 actionFive;
    public final H2.a_2 actionSix;
    public final H2.a_2 actionSeven;
    public final H2.a_2 actionEight;
    public final String title;
    public final H2.a_2 actionNine;
    public final H2.a_2 actionTen;
    public final H2.a_2 actionEleven;
    public final H2.a_2 actionTwelve;
    public final H2.a_2 actionThirteen;
    public final H2.a_2 actionFourteen;
    public final H2.a_2 actionFifteen;
    public final H2.a_2 actionSixteen;
    public final H2.a_2 actionSeventeen;
    public final H2.a_2 actionEighteen;
    public final H2.c_2 onAction;
    public final String subtitle;
    public final boolean enabled;
    public final String label;
    /**
     * The four size values are passed on last and unchanged; nothing here computes or checks them.
     */
    public final int sizeOne;
    public final int sizeTwo;
    public final int sizeThree;
    public final int sizeFour;

    /**
     * Parameters are positional, and eighteen of them share the action type. Swapping two still
     * compiles but wires the wrong callback.
     */
    public SettingsBinaryFunction(UiState state, H2.c_2 onSelect, H2.a_2 actionOne, H2.a_2 actionTwo, H2.a_2 actionThree, H2.e_2 nestedFunction, H2.c_2 onChange, H2.a_2 actionFour, H2.a_2 actionFive, H2.a_2 actionSix, H2.a_2 actionSeven, H2.a_2 actionEight, String title, H2.a_2 actionNine, H2.a_2 actionTen, H2.a_2 actionEleven, H2.a_2 actionTwelve, H2.a_2 actionThirteen, H2.a_2 actionFourteen, H2.a_2 actionFifteen, H2.a_2 actionSixteen, H2.a_2 actionSeventeen, H2.a_2 actionEighteen, H2.c_2 onAction, String subtitle, boolean enabled, String label, int sizeOne, int sizeTwo, int sizeThree, int sizeFour) {
        this.state = state;
        this.onSelect = onSelect;
        this.actionOne = actionOne;
        this.actionTwo = actionTwo;
        this.actionThree = actionThree;
        this.nestedFunction = nestedFunction;
        this.onChange = onChange;
        this.actionFour = actionFour;
        this.actionFive = actionFive;
        this.actionSix = actionSix;
        this.actionSeven = actionSeven;
        this.actionEight = actionEight;
        this.title = title;
        this.actionNine = actionNine;
        this.actionTen = actionTen;
        this.actionEleven = actionEleven;
        this.actionTwelve = actionTwelve;
        this.actionThirteen = actionThirteen;
        this.actionFourteen = actionFourteen;
        this.actionFifteen = actionFifteen;
        this.actionSixteen = actionSixteen;
        this.actionSeventeen = actionSeventeen;
        this.actionEighteen = actionEighteen;
        this.onAction = onAction;
        this.subtitle = subtitle;
        this.enabled = enabled;
        this.label = label;
        this.sizeOne = sizeOne;
        this.sizeTwo = sizeTwo;
        this.sizeThree = sizeThree;
        this.sizeFour = sizeFour;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        Q.o_2 composer = (Q.o_2) composerObj;
        // The second argument must be a boxed Integer. Null throws NullPointerException on
        // unboxing, and any other type throws ClassCastException.
        int changed = ((Integer) changedObj).intValue();
        int sizeThree = this.sizeThree;
        int sizeFour = this.sizeFour;
        // Captured values go out in declaration order, followed by the composer and change flags
        // of this call. Only those last two differ between calls on the same instance.
        return SettingsScreenKt.composeSettingsScreen(state, onSelect, actionOne, actionTwo, actionThree, nestedFunction, onChange, actionFour, actionFive, actionSix, actionSeven, actionEight, title, actionNine, actionTen, actionEleven, actionTwelve, actionThirteen, actionFourteen, actionFifteen, actionSixteen, actionSeventeen, actionEighteen, onAction, subtitle, enabled, label, sizeOne, sizeTwo, sizeThree, sizeFour, composer, changed);
    }
}
