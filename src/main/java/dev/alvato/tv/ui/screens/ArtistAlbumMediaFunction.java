/*
 * Captures thirty-one values at construction and replays them, followed by the two arguments given
 * to invoke, as one call to ArtistAlbumScreensKt.recomposeArtistAlbumDetail, whose result is
 * returned as is. The object keeps no other state and does no work of its own. Repeated invokes
 * pass identical captured values and differ only in the two incoming arguments.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.UiState;

import java.util.List;

/**
 * Forwards its captured arguments, with the composer and change flags it is invoked with, to
 * {@code recomposeArtistAlbumDetail}.
 */
public final class ArtistAlbumMediaFunction implements H2.e_2 {
    public final UiState state;
    public final String title;
    public final String subtitle;
    public final String artwork;
    public final List tracks;
    public final List albums;
    public final H2.a_2 onPlay;
    public final H2.c_2 onSelect;
    public final H2.e_2 nestedFunction;
    public final String key;
    public final H2.a_2 actionOne;
    public final H2.a_2 actionTwo;
    public final H2.a_2 actionThree;
    public final H2.a_2 actionFour;
    public final H2.a_2 actionFive;
    public final H2.a_2 actionSix;
    public final H2.a_2 actionSeven;
    public final H2.a_2 actionEight;
    public final H2.a_2 actionNine;
    public final H2.a_2 actionTen;
    public final H2.c_2 onOpen;
    public final String label;
    /**
     * Kept boxed: invoke passes it through as an Integer, so a null here is not unboxed in this
     * class.
     */
    public final Integer index;
    public final boolean flag;
    public final List items;
    public final boolean visible;
    public final String text;
    public final int sizeOne;
    public final int sizeTwo;
    public final int sizeThree;
    public final int sizeFour;

    /**
     * Stores each argument into the field of the same name without checks. Null references and a
     * null index are kept as given and surface only when the callee uses them.
     */
    public ArtistAlbumMediaFunction(UiState state, String title, String subtitle, String artwork, List tracks, List albums, H2.a_2 onPlay, H2.c_2 onSelect, H2.e_2 nestedFunction, String key, H2.a_2 actionOne, H2.a_2 actionTwo, H2.a_2 actionThree, H2.a_2 actionFour, H2.a_2 actionFive, H2.a_2 actionSix, H2.a_2 actionSeven, H2.a_2 actionEight, H2.a_2 actionNine, H2.a_2 actionTen, H2.c_2 onOpen, String label, Integer index, boolean flag, List items, boolean visible, String text, int sizeOne, int sizeTwo, int sizeThree, int sizeFour) {
        this.state = state;
        this.title = title;
        this.subtitle = subtitle;
        this.artwork = artwork;
        this.tracks = tracks;
        this.albums = albums;
        this.onPlay = onPlay;
        this.onSelect = onSelect;
        this.nestedFunction = nestedFunction;
        this.key = key;
        this.actionOne = actionOne;
        this.actionTwo = actionTwo;
        this.actionThree = actionThree;
        this.actionFour = actionFour;
        this.actionFive = actionFive;
        this.actionSix = actionSix;
        this.actionSeven = actionSeven;
        this.actionEight = actionEight;
        this.actionNine = actionNine;
        this.actionTen = actionTen;
        this.onOpen = onOpen;
        this.label = label;
        this.index = index;
        this.flag = flag;
        this.items = items;
        this.visible = visible;
        this.text = text;
        this.sizeOne = sizeOne;
        this.sizeTwo = sizeTwo;
        this.sizeThree = sizeThree;
        this.sizeFour = sizeFour;
    }

    /**
     * Casts the first argument to Q.o_2 and unboxes the second from Integer. A null second
     * argument throws NullPointerException and a wrong type throws ClassCastException, in both
     * cases before the callee is reached.
     */
    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        Q.o_2 composer = (Q.o_2) composerObj;
        int changed = ((Integer) changedObj).intValue();
        int sizeThree = this.sizeThree;
        int sizeFour = this.sizeFour;
        // Arguments are positional, and ten H2.a_2 actions sit side by side, so swapping two of
        // them still compiles but wires the wrong action. Keep this list in the callee's parameter
        // order, with the two invoke arguments last.
        return ArtistAlbumScreensKt.recomposeArtistAlbumDetail(state, title, subtitle, artwork, tracks, albums, onPlay, onSelect, nestedFunction, key, actionOne, actionTwo, actionThree, actionFour, actionFive, actionSix, actionSeven, actionEight, actionNine, actionTen, onOpen, label, index, flag, items, visible, text, sizeOne, sizeTwo, sizeThree, sizeFour, composer, changed);
    }
}
