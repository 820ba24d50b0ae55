/*
 * Turns an AppViewModel into a no-argument callback: kind, fixed at construction, selects one of
 * thirty static screen functions, and invoke calls it with the model and returns its result.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.AppViewModel;

import kotlin.jvm.functions.Function0;

// Runs one of the screens' view-model callbacks, chosen by kind
public final class ScreenDataSupplier implements Function0 {

    public final AppViewModel model;
    /**
     * Kind 0 reaches ArtistAlbumScreensKt, 1 to 11 DetailScreenKt, 12 to 25 HomeScreenKt and 26
     * upward LibraryScreenKt.
     */
    public final int kind;

    /**
     * kind is the second parameter here, after the model; no range check is made.
     */
    public ScreenDataSupplier(AppViewModel model, int kind) {
        this.kind = kind;
        this.model = model;
    }

    @Override
    public Object invoke() {
        // Each branch returns directly, so no case falls through to the next.
        switch (this.kind) {
            case 0:
                return ArtistAlbumScreensKt.loadArtistMovies(this.model);
            case 1:
                return DetailScreenKt.loadMovieSection(this.model);
            case 2:
                // DetailScreenKt.openSearch and HomeScreenKt.openSearch at kind 24 are different
                // functions; pick the kind by the screen it belongs to.
                return DetailScreenKt.openSearch(this.model);
            case 3:
                return DetailScreenKt.loadShows(this.model);
            case 4:
                return DetailScreenKt.loadMovies(this.model);
            case 5:
                return DetailScreenKt.goReport(this.model);
            case 6:
                return DetailScreenKt.goAbout(this.model);
            case 7:
                return DetailScreenKt.goSettings(this.model);
            // Kind 8 and kind 26 both reach a goHome, from DetailScreenKt and LibraryScreenKt
            // respectively.
            case 8:
                return DetailScreenKt.goHome(this.model);
            case 9:
                return DetailScreenKt.loadLive(this.model);
            case 10:
                return DetailScreenKt.loadMusic(this.model);
            case 11:
                return DetailScreenKt.goBack(this.model);
            case 12:
                return HomeScreenKt.onHomeBack(this.model);
            case 13:
                // onHomeSettings at kind 14 and openSettings at kind 25 are separate HomeScreenKt
                // functions.
                return HomeScreenKt.onHomeLoad(this.model);
            case 14:
                return HomeScreenKt.onHomeSettings(this.model);
            case 15:
                return HomeScreenKt.homeScreen(this.model);
            case 16:
                return HomeScreenKt.liveLibrary(this.model);
            case 17:
                return HomeScreenKt.openDownloads(this.model);
            case 18:
                return HomeScreenKt.topBarAction(this.model);
            case 19:
                return HomeScreenKt.topBarSetup(this.model);
            case 20:
                return HomeScreenKt.openNotifications(this.model);
            case 21:
                return HomeScreenKt.openFavorites(this.model);
            case 22:
                return HomeScreenKt.openProfile(this.model);
            case 23:
                return HomeScreenKt.onTopBarHomeClick(this.model);
            case 24:
                return HomeScreenKt.openSearch(this.model);
            case 25:
                return HomeScreenKt.openSettings(this.model);
            case 26:
                return LibraryScreenKt.goHome(this.model);
            case 27:
                return LibraryScreenKt.openReportFromTop(this.model);
            case 28:
                return LibraryScreenKt.focusNavLevel(this.model);
            // Kind 29 and any out-of-range value, negatives included, run openSearchAll instead of
            // failing.
            default:
                return LibraryScreenKt.openSearchAll(this.model);
        }
    }
}
