/*
 * Routes one call-time argument, together with the view model held since construction, to one of
 * sixteen functions chosen by the kind fixed in the constructor. Both fields are final, so an
 * instance always runs the same function. invoke casts its argument to the type that function
 * takes and returns whatever it returns.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.AppViewModel;
import dev.alvato.tv.Dest;

/** View-model callbacks taking a single argument; {@code kind} selects which one runs. */
public final class AppActionHandler implements H2.c_2 {
    public final AppViewModel model;
    public final int kind;

    public AppActionHandler(AppViewModel appViewModel, int kind) {
        this.kind = kind;
        this.model = appViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kinds 0 to 14 each pick one function. Any other value, negative or above 14, falls to
        // the default branch, so kind 15 and kind -1 both run SettingsScreenKt.loadLibrary.
        switch (kind) {
            case 0:
                return AboutScreenKt.loadLibrary(model, (String) obj);
            case 1:
                return ArtistAlbumScreensKt.openAlbumLibrary(model, (String) obj);
            case 2:
                return ArtistAlbumScreensKt.openArtistLibrary(model, (String) obj);
            case 3:
                return DetailScreenKt.loadLibrary(model, (String) obj);
            case 4:
                return HomeScreenKt.loadLibraryByKey(model, (String) obj);
            case 5:
                return HomeScreenKt.openLibrary(model, (String) obj);
            case 6:
                return LibraryScreenKt.filterByGenre(model, (String) obj);
            case 7:
                return LibraryScreenKt.loadSection(model, (String) obj);
            case 8:
                return LibraryScreenKt.jumpToLetter(model, (String) obj);
            case 9:
                return LiveScreenKt.openLibrary(model, (String) obj);
            case 10:
                return MusicScreenKt.musicScreenSearchAction(model, (String) obj);
            case 11:
                return MusicScreenKt.openArtistByNameAction(model, (String) obj);
            case 12:
                return MusicScreenKt.searchAction(model, (String) obj);
            case 13:
                return SearchScreenKt.loadLibrary(model, (String) obj);
            case 14:
                // Only this branch expects a Dest; every other branch casts to String. A non-null
                // argument of the other type therefore throws ClassCastException before the target
                // runs.
                return SettingsScreenKt.navigate(model, (Dest) obj);
            default:
                return SettingsScreenKt.loadLibrary(model, (String) obj);
        }
    }
}
