/*
 * Binds the view model and UI state to one of three screen actions and runs it with no argument.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.AppViewModel;
import dev.alvato.tv.UiState;

/**
 * No-argument action over the view model and UI state; {@code kind} selects the screen function it calls.
 */
public final class ScreenFactoryLambda implements H2.a_2 {
    public final int kind;
    public final AppViewModel viewModel;
    public final UiState state;

    /**
     * Always sets kind 0, the home refresh; the three-argument constructor below accepts any kind.
     */
    public ScreenFactoryLambda(AppViewModel viewModel, UiState state) {
        this.kind = 0;
        this.state = state;
        this.viewModel = viewModel;
    }

    public ScreenFactoryLambda(AppViewModel viewModel, UiState state, int n) {
        this.kind = n;
        this.viewModel = viewModel;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Kind 1 opens the search scope; every value other than 0 and 1 reaches
        // SettingsScreenKt.toggleHomeCw.
        switch (this.kind) {
            case 0:
                return HomeScreenKt.onHomeRefresh(this.viewModel, this.state);
            case 1:
                return SearchScreenKt.openSearchScope(this.viewModel, this.state);
            default:
                return SettingsScreenKt.toggleHomeCw(this.viewModel, this.state);
        }
    }
}
