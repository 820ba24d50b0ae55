/*
 * Captures the ui state, view model, five j0.y_2 values and a Q.i0_2 holder. When invoked with a
 * y.r_2 item-scope value, it passes all nine to scopeChipsContent in a fixed order and returns its
 * result.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.AppViewModel;
import dev.alvato.tv.UiState;

import y.r_2;

/** List item content of the search screen, run inside the item scope. */
public final class SearchScreenContent implements H2.c_2 {
    public final UiState uiState;
    public final j0.y_2 queryState;
    public final j0.y_2 resultsState;
    public final AppViewModel model;
    public final j0.y_2 filterState;
    public final j0.y_2 sortState;
    public final j0.y_2 focusState;
    public final Q.i0_2 onResult;

    public SearchScreenContent(UiState uiState, j0.y_2 queryState, j0.y_2 resultsState, AppViewModel appViewModel,
            j0.y_2 filterState, j0.y_2 sortState, j0.y_2 focusState, Q.i0_2 onResult) {
        this.uiState = uiState;
        this.queryState = queryState;
        this.resultsState = resultsState;
        this.model = appViewModel;
        this.filterState = filterState;
        this.sortState = sortState;
        this.focusState = focusState;
        this.onResult = onResult;
    }

    @Override
    public final Object invoke(Object obj) {
        // The call-time argument goes last, after every captured value. An argument of another
        // type throws ClassCastException here.
        r_2 lazyItemScope = (r_2) obj;
        j0.y_2 sortState = this.sortState;
        j0.y_2 focusState = this.focusState;
        return SearchScreenKt.scopeChipsContent(uiState, queryState, resultsState, model, filterState, sortState, focusState, onResult, lazyItemScope);
    }
}
