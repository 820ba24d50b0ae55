/*
 * Captures twenty values plus a kind and, on invoke, sends them with the two incoming arguments to
 * one of two ArtistAlbumScreensKt functions that take the same parameter list. Kind 0 goes to
 * recomposeAlbumScreenWithFocus and any other kind to recomposeAlbumScreenWithTracks. The kind is
 * final, so one instance reaches the same target on each invoke.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.UiState;

/**
 * A {@code (Composer, int) -> Unit} that recomposes an album screen with the captured arguments. The kind selects
 * which variant to call.
 */
public final class ArtistAlbumOverlayFunction implements H2.e_2 {
    /**
     * Read once per invoke. 0 picks the focus variant, and every other value, negatives included,
     * falls to the default branch.
     */
    public final int kind;
    public final UiState state;
    public final H2.a_2 actionOne;
    public final H2.e_2 nestedFunction;
    public final String title;
    public final H2.a_2 actionTwo;
    public final H2.a_2 actionThree;
    public final H2.a_2 actionFour;
    public final H2.a_2 actionFive;
    public final H2.a_2 actionSix;
    public final H2.a_2 actionSeven;
    public final H2.a_2 actionEight;
    public final H2.a_2 actionNine;
    public final H2.a_2 actionTen;
    public final H2.a_2 actionEleven;
    public final H2.c_2 onSelect;
    public final String subtitle;
    public final boolean enabled;
    public final int sizeOne;
    public final int sizeTwo;
    public final int sizeThree;

    /**
     * kind is the last parameter but is assigned first, and callers must pass it after sizeThree.
     * The sizes are ints too, so shifting one position compiles but changes the chosen variant.
     */
    public ArtistAlbumOverlayFunction(UiState state, H2.a_2 actionOne, H2.e_2 nestedFunction, String title, H2.a_2 actionTwo, H2.a_2 actionThree, H2.a_2 actionFour, H2.a_2 actionFive, H2.a_2 actionSix, H2.a_2 actionSeven, H2.a_2 actionEight, H2.a_2 actionNine, H2.a_2 actionTen, H2.a_2 actionEleven, H2.c_2 onSelect, String subtitle, boolean enabled, int sizeOne, int sizeTwo, int sizeThree, int kind) {
        this.kind = kind;
        this.state = state;
        this.actionOne = actionOne;
        this.nestedFunction = nestedFunction;
        this.title = title;
        this.actionTwo = actionTwo;
        this.actionThree = actionThree;
        this.actionFour = actionFour;
        this.actionFive = actionFive;
        this.actionSix = actionSix;
        this.actionSeven = actionSeven;
        this.actionEight = actionEight;
        this.actionNine = actionNine;
        this.actionTen = actionTen;
        this.actionEleven = actionEleven;
        this.onSelect = onSelect;
        this.subtitle = subtitle;
        this.enabled = enabled;
        this.sizeOne = sizeOne;
        this.sizeTwo = sizeTwo;
        this.sizeThree = sizeThree;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        int kind = this.kind;
        Q.o_2 composer = (Q.o_2) composerObj;
        // Example: kind 0 calls recomposeAlbumScreenWithFocus, while kind 1, 2 or -1 calls
        // recomposeAlbumScreenWithTracks. Both branches unbox the second argument, so a null there
        // throws NullPointerException whichever variant is chosen.
        switch (kind) {
            default: {
                int changed = ((Integer) changedObj).intValue();
                int sizeTwo = this.sizeTwo;
                int sizeThree = this.sizeThree;
                // This argument order matches the case 0 call exactly, so a change to one callee's
                // parameters must be mirrored in the other branch.
                return ArtistAlbumScreensKt.recomposeAlbumScreenWithTracks(state, actionOne, nestedFunction, title, actionTwo, actionThree, actionFour, actionFive, actionSix, actionSeven, actionEight, actionNine, actionTen, actionEleven, onSelect, subtitle, enabled, sizeOne, sizeTwo, sizeThree, composer, changed);
            }
            case 0: {
                int changed = ((Integer) changedObj).intValue();
                int sizeTwo = this.sizeTwo;
                int sizeThree = this.sizeThree;
                return ArtistAlbumScreensKt.recomposeAlbumScreenWithFocus(state, actionOne, nestedFunction, title, actionTwo, actionThree, actionFour, actionFive, actionSix, actionSeven, actionEight, actionNine, actionTen, actionEleven, onSelect, subtitle, enabled, sizeOne, sizeTwo, sizeThree, composer, changed);
            }
        }
    }
}
