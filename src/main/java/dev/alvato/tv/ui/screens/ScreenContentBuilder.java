/*
 * Stores five untyped operands and a kind tag and acts as a one-argument function that hands them,
 * cast back, to one of five routines: detail or live list content, menu or filter selection, or
 * search results. Kinds 0 and 3 take an r_2 argument, kinds 1 and 2 take a String, and any other
 * kind takes an s_2. A mismatched argument or operand throws ClassCastException only when invoke
 * runs.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.AppViewModel;
import dev.alvato.tv.UiState;
import dev.alvato.tv.data.PlexItem;

import java.util.List;

import y.r_2;

import H2.a_2;
import H2.c_2;
import H2.g_2;

import Q.g0_2;
import Q.i0_2;

import S2.B_2;

import F0.b1_2;

import j0.y_2;

import z.s_2;

import z2.b_2;

// The fields hold different argument types depending on kind; each case casts them back.
public final class ScreenContentBuilder implements c_2 {
    public final int kind;
    public final Object state;
    public final Object onPlay;
    public final Object onBack;
    public final Object rows;
    public final Object target;

    /**
     * The general constructor takes rows before onPlay and onBack, unlike the field order, and
     * stores kind as passed.
     */
    public ScreenContentBuilder(Object state, Object rows, Object onPlay, Object onBack, Object target, int kind) {
        this.kind = kind;
        this.state = state;
        this.rows = rows;
        this.onPlay = onPlay;
        this.onBack = onBack;
        this.target = target;
    }

    /**
     * Fixes kind at 2 and takes the operands in the order onFilterSelected reads them: c_2 state,
     * B_2 onPlay, i0_2 onBack, List rows, i0_2 target.
     */
    public ScreenContentBuilder(c_2 state, B_2 onPlay, i0_2 onBack, List rows, i0_2 target) {
        this.kind = 2;
        this.state = state;
        this.onPlay = onPlay;
        this.onBack = onBack;
        this.rows = rows;
        this.target = target;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0:
    r_2 listScope = (r_2) arg;
                return DetailScreenKt$DetailScreen$27$1$1$2.detailListContent((UiState) this.state, (List) this.rows, (a_2) this.onPlay, (g_2) this.onBack, (PlexItem) this.target, listScope);
            case 1:
    String option = (String) arg;
                return HomeScreenKt.onMenuOptionSelected((CwMenuTarget) this.state, (i0_2) this.rows, (i0_2) this.onPlay, (i0_2) this.onBack, (i0_2) this.target, option);
            case 2:
    String filter = (String) arg;
                return LibraryScreenKt.onFilterSelected((c_2) this.state, (B_2) this.onPlay, (i0_2) this.onBack, (List) this.rows, (i0_2) this.target, filter);
            case 3:
    r_2 liveScope = (r_2) arg;
                return LiveScreenKt.liveListContent((UiState) this.state, (y_2) this.rows, (y_2) this.onPlay, (c_2) this.onBack, (g0_2) this.target, liveScope);
            default:
    s_2 gridScope = (s_2) arg;
                return SearchScreenKt.searchResultsContent((b_2) this.state, (i0_2) this.rows, (AppViewModel) this.onPlay, (b1_2) this.onBack, (y_2) this.target, gridScope);
        }
    }
}
