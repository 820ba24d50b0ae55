/*
 * Passes two call-time arguments plus the captured view model to one of four functions, picked by
 * kind. Kinds 0, 1 and the default read a list and an Integer position. Kind 2 instead reads an
 * item and a callback, so callers must match argument types to the kind.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.AppViewModel;
import dev.alvato.tv.data.PlexItem;

import java.util.List;

/** Two-argument view-model callbacks; {@code kind} selects which one runs. */
public final class ListItemCombiner implements H2.e_2 {
    public final int kind;
    public final AppViewModel model;

    public ListItemCombiner(AppViewModel appViewModel, int kind) {
        this.kind = kind;
        this.model = appViewModel;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0: {
                List list = (List) obj;
                // A position such as 4 arrives boxed and is unboxed here; a null second argument
                // throws NullPointerException.
                int intValue = ((Integer) obj2).intValue();
                return ArtistAlbumScreensKt.playAlbumQueue(model, list, intValue);
            }
            case 1: {
                List list = (List) obj;
                int intValue = ((Integer) obj2).intValue();
                return ArtistAlbumScreensKt.playTrackQueue(model, list, intValue);
            }
            case 2: {
                PlexItem plexItem = (PlexItem) obj;
                H2.c_2 callback = (H2.c_2) obj2;
                return HomeScreenKt.removeContinueWatchingItem(model, plexItem, callback);
            }
            default: {
                List list = (List) obj;
                int intValue = ((Integer) obj2).intValue();
                return MusicScreenKt.albumListAction(model, list, intValue);
            }
        }
    }
}
