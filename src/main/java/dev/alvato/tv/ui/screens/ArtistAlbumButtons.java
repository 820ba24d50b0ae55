/*
 * Builds a zero-argument action from a captured player function and item list: invoking it passes
 * both, unchanged, to one of two static helpers, and kind, fixed at construction, picks which.
 */
package dev.alvato.tv.ui.screens;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

// Button action that plays the captured items in order or shuffled, chosen by kind
public final class ArtistAlbumButtons implements Function0 {

    public final Function2 source;
    public final List items;
    public final int kind;

    public ArtistAlbumButtons(Function2 player, List items, int kind) {
        this.kind = kind;
        this.source = player;
        this.items = items;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ArtistAlbumScreensKt$ArtistAlbumDetail$10$1$1$1$buttons$1.playInOrder(this.source, this.items);
            // Every kind other than 0 lands here, so 1 and any stray value both shuffle.
            default:
                return ArtistAlbumScreensKt$ArtistAlbumDetail$10$1$1$1$buttons$1.shuffleAndPlay(this.source, this.items);
        }
    }
}
