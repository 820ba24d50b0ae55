/*
 * Holds an AppViewModel and a selector. On each invoke, which takes no arguments, it hands the
 * view model to one of twenty-six static methods and returns the result. Kinds 0 to 4 go to
 * MusicScreenKt, 5 to 14 go to SearchScreenKt, and 15 onward go to SettingsScreenKt.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.AppViewModel;

/** Zero-argument callback that runs the music, search or settings lambda selected by {@code kind}. */
public final class ViewModelMusicSearchThunk implements H2.a_2 {
    public final int kind;
    public final AppViewModel viewModel;

    /**
     * Both values are stored without checks, and every invoke passes this same view model
     * reference.
     */
    public ViewModelMusicSearchThunk(AppViewModel viewModel, int kind) { this.kind = kind; this.viewModel = viewModel; }

    @Override
    public final Object invoke() {
        // kind is final, so a given instance keeps calling the same method for its whole life.
        switch (this.kind) {
            case 0: return MusicScreenKt.B(viewModel);
            case 1: return MusicScreenKt.e(viewModel);
            case 2: return MusicScreenKt.T(viewModel);
            case 3: return MusicScreenKt.k0(viewModel);
            case 4: return MusicScreenKt.Z(viewModel);
            case 5: return SearchScreenKt.t(viewModel);
            case 6: return SearchScreenKt.r(viewModel);
            case 7: return SearchScreenKt.m(viewModel);
            case 8: return SearchScreenKt.b(viewModel);
            case 9: return SearchScreenKt.u(viewModel);
            case 10: return SearchScreenKt.a(viewModel);
            case 11: return SearchScreenKt.o(viewModel);
            case 12: return SearchScreenKt.s(viewModel);
            case 13: return SearchScreenKt.j(viewModel);
            case 14: return SearchScreenKt.q(viewModel);
            case 15: return SettingsScreenKt.k(viewModel);
            case 16: return SettingsScreenKt.a(viewModel);
            case 17: return SettingsScreenKt.l(viewModel);
            case 18: return SettingsScreenKt.E(viewModel);
            case 19: return SettingsScreenKt.e(viewModel);
            case 20: return SettingsScreenKt.w(viewModel);
            case 21: return SettingsScreenKt.m(viewModel);
            case 22: return SettingsScreenKt.j(viewModel);
            case 23: return SettingsScreenKt.r(viewModel);
            case 24: return SettingsScreenKt.g(viewModel);
            // The default handles kind 25 and every value outside 0 to 24, so kind -1 also reaches
            // SettingsScreenKt.x.
            default: return SettingsScreenKt.x(viewModel);
        }
    }
}
