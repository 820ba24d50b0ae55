/*
 * Pairs an AppViewModel with a fixed kind. On invoke it passes the view model to one screen helper
 * chosen by that kind and returns the helper's result. Kinds 0 to 9 go to LibraryScreenKt, 10 to
 * 21 to LiveScreenKt and 22 to 28 to MusicScreenKt, and every other value reaches
 * MusicScreenKt.closeMusicModelAction.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.AppViewModel;

/**
 * A {@code () -> Unit} that invokes a no-arg {@link AppViewModel} action. The kind selects which action to call.
 */
public final class ViewModelActionSupplier implements H2.a_2 {
    public final int kind;
    public final AppViewModel viewModel;

    public ViewModelActionSupplier(AppViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        // The kind numbers are the contract with whoever constructs this class, so changing which
        // number maps to which helper silently changes what existing callers run. Example: kind 10
        // calls LiveScreenKt.openAbout, while kind 2 calls the LibraryScreenKt helper of the same
        // name.
        switch (kind) {
            case 0: return LibraryScreenKt.loadMoviesDefault(viewModel);
            case 1: return LibraryScreenKt.openSettings(viewModel);
            case 2: return LibraryScreenKt.openAbout(viewModel);
            case 3: return LibraryScreenKt.openReport(viewModel);
            case 4: return LibraryScreenKt.loadLibrary(viewModel);
            case 5: return LibraryScreenKt.loadMovieSection(viewModel);
            case 6: return LibraryScreenKt.loadShows(viewModel);
            case 7: return LibraryScreenKt.consumeJump(viewModel);
            case 8: return LibraryScreenKt.focusFiltersLevel(viewModel);
            case 9: return LibraryScreenKt.focusGridLevel(viewModel);
            case 10: return LiveScreenKt.openAbout(viewModel);
            case 11: return LiveScreenKt.showReport(viewModel);
            case 12: return LiveScreenKt.refreshMovies(viewModel);
            case 13: return LiveScreenKt.loadShowLibrary(viewModel);
            case 14: return LiveScreenKt.refreshLive(viewModel);
            case 15: return LiveScreenKt.openReport(viewModel);
            case 16: return LiveScreenKt.navigateHome(viewModel);
            case 17: return LiveScreenKt.openLiveSearch(viewModel);
            case 18: return LiveScreenKt.reloadLive(viewModel);
            case 19: return LiveScreenKt.loadMusicLibrary(viewModel);
            case 20: return LiveScreenKt.loadMovieLibrary(viewModel);
            case 21: return LiveScreenKt.openSettings(viewModel);
            case 22: return MusicScreenKt.openSearchAction(viewModel);
            case 23: return MusicScreenKt.openAlbumsAction(viewModel);
            case 24: return MusicScreenKt.openRecentAction(viewModel);
            case 25: return MusicScreenKt.openSettingsAction(viewModel);
            case 26: return MusicScreenKt.refreshLibraryAction(viewModel);
            case 27: return MusicScreenKt.openAlbumAction(viewModel);
            case 28: return MusicScreenKt.openFavoritesAction(viewModel);
            // Catches 29 and above as well as negative kinds.
            default: return MusicScreenKt.closeMusicModelAction(viewModel);
        }
    }
}
