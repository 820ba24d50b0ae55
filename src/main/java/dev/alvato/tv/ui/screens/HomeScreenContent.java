/*
 * Captures twenty-six values: a UiState, sixteen function-typed fields and the scalar settings. On
 * each two-argument invoke it passes them in declaration order to HomeScreenKt.homeScreenContent,
 * appending the first argument cast to o_2 and the second unboxed to an int. It does no work of
 * its own and keeps no changing state, so every call forwards the same captured objects. The
 * callee takes twenty-eight positional arguments, many of the same type side by side, so a
 * reordering here would still compile and silently swap callbacks.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.UiState;

import H2.a_2;
import H2.c_2;
import H2.e_2;

import Q.o_2;

public final class HomeScreenContent implements e_2 {
    public final UiState uiState;
    public final c_2 onOpen;
    public final c_2 onSearch;
    public final a_2 onHome;
    public final a_2 onLibrary;
    public final a_2 onLive;
    public final a_2 onMusic;
    public final a_2 onSettings;
    public final a_2 onPlayer;
    public final a_2 onBack;
    public final a_2 onRefresh;
    public final a_2 onRetry;
    public final c_2 onItemSelected;
    public final a_2 onMore;
    public final String query;
    public final boolean focused;
    public final int selectedIndex;
    public final boolean showBanner;
    public final a_2 onBannerClick;
    public final c_2 onRowSelected;
    public final int rowCount;
    /**
     * rowContent is itself an e_2, the same two-argument shape this class implements; it is passed
     * to homeScreenContent as an object and never invoked here.
     */
    public final e_2 rowContent;
    public final int columns;
    public final int rowIndex;
    public final int offset;
    public final int scrollY;

    /**
     * Parameters are stored one to one with no checks. Nulls, a zero rowCount or columns value, or
     * a negative index are kept as given and reach homeScreenContent unchanged.
     */
    public HomeScreenContent(UiState uiState, c_2 onOpen, c_2 onSearch, a_2 onHome, a_2 onLibrary, a_2 onLive, a_2 onMusic, a_2 onSettings, a_2 onPlayer, a_2 onBack, a_2 onRefresh, a_2 onRetry, c_2 onItemSelected, a_2 onMore, String query, boolean focused, int selectedIndex, boolean showBanner, a_2 onBannerClick, c_2 onRowSelected, int rowCount, e_2 rowContent, int columns, int rowIndex, int offset, int scrollY) {
        this.uiState = uiState;
        this.onOpen = onOpen;
        this.onSearch = onSearch;
        this.onHome = onHome;
        this.onLibrary = onLibrary;
        this.onLive = onLive;
        this.onMusic = onMusic;
        this.onSettings = onSettings;
        this.onPlayer = onPlayer;
        this.onBack = onBack;
        this.onRefresh = onRefresh;
        this.onRetry = onRetry;
        this.onItemSelected = onItemSelected;
        this.onMore = onMore;
        this.query = query;
        this.focused = focused;
        this.selectedIndex = selectedIndex;
        this.showBanner = showBanner;
        this.onBannerClick = onBannerClick;
        this.onRowSelected = onRowSelected;
        this.rowCount = rowCount;
        this.rowContent = rowContent;
        this.columns = columns;
        this.rowIndex = rowIndex;
        this.offset = offset;
        this.scrollY = scrollY;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        o_2 composer = (o_2) composerArg;
        // changedArg must be a non-null Integer, otherwise the cast or the unboxing throws before
        // any field is read.
        int changed = (Integer) changedArg;
        UiState uiState = this.uiState;
        c_2 onOpen = this.onOpen;
        c_2 onSearch = this.onSearch;
        a_2 onHome = this.onHome;
        a_2 onLibrary = this.onLibrary;
        a_2 onLive = this.onLive;
        a_2 onMusic = this.onMusic;
        a_2 onSettings = this.onSettings;
        a_2 onPlayer = this.onPlayer;
        a_2 onBack = this.onBack;
        a_2 onRefresh = this.onRefresh;
        a_2 onRetry = this.onRetry;
        c_2 onItemSelected = this.onItemSelected;
        a_2 onMore = this.onMore;
        String query = this.query;
        boolean focused = this.focused;
        int selectedIndex = this.selectedIndex;
        boolean showBanner = this.showBanner;
        a_2 onBannerClick = this.onBannerClick;
        c_2 onRowSelected = this.onRowSelected;
        int rowCount = this.rowCount;
        e_2 rowContent = this.rowContent;
        int columns = this.columns;
        int rowIndex = this.rowIndex;
        int offset = this.offset;
        int scrollY = this.scrollY;
        // The nine a_2 values from onHome to onRetry sit next to each other in the list, so their
        // order must match homeScreenContent exactly.
        return HomeScreenKt.homeScreenContent(uiState, onOpen, onSearch, onHome, onLibrary, onLive, onMusic, onSettings, onPlayer, onBack, onRefresh, onRetry, onItemSelected, onMore, query, focused, selectedIndex, showBanner, onBannerClick, onRowSelected, rowCount, rowContent, columns, rowIndex, offset, scrollY, composer, changed);
    }
}
