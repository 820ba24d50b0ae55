/*
 * Turns an index callback into a call on a static helper that also receives the captured action
 * function and item list; kind, fixed at construction, decides between the cover-row and button
 * handlers.
 */
package dev.alvato.tv.ui.screens;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// Passes an item index, with the captured action and items, to the artist/album detail handlers
public final class ArtistAlbumItemAction implements Function1 {

    public final Function2 onAction;
    public final List items;
    public final int kind;

    public ArtistAlbumItemAction(Function2 onAction, List items, int kind) {
        this.kind = kind;
        this.onAction = onAction;
        this.items = items;
    }

    @Override
    public final Object invoke(Object arg1) {
        // Unboxing needs a non-null Integer; null or another type fails here, before any handler
        // runs.
        int index = (Integer) arg1;
        switch (this.kind) {
            case 0:
                return ArtistAlbumScreensKt$ArtistAlbumDetail$10$1$1$1.onCoverRowItem(this.onAction, this.items, index);
            default:
                return ArtistAlbumScreensKt$ArtistAlbumDetail$10$1$1$1.onButtonItem(this.onAction, this.items, index);
        }
    }
}
