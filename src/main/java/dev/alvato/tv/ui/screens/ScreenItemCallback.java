/*
 * Acts as a two-argument function that passes its arguments, cast to the expected types, to one of
 * thirteen static routines chosen by kind, and returns their result. It holds nothing but kind, so
 * invoking it has no effect on the object itself.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.HomeRow;
import dev.alvato.tv.data.PlexItem;

import H2.e_2;

import x2.h_2;

import java.util.List;

public final class ScreenItemCallback implements e_2 {
    public final int kind;

    public ScreenItemCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (kind) {
            case 0:
    return DetailScreenKt$DetailScreen$27$1$1$2.itemKey((Integer) first, (PlexItem) second);
            case 1:
    return HomeScreenKt$HomeScreen$24$1$2$1.rowKey((Integer) first, (HomeRow) second);
            case 2:
    return NowPlayingScreenKt$FullScreenLyrics$2$2.lineKey((Integer) first, (String) second);
            case 3:
    return NowPlayingScreenKt$LyricsPanel$2.lineKey((Integer) first, (String) second);
            case 4:
    return NowPlayingScreenKt$LyricsPanel$2.timedLineKey((Integer) first, (h_2) second);
            // Kinds 5, 6 and 10 take the Integer as the second argument and the element as the
            // first, the reverse of the other cases, so callers must pass them in that order.
            case 5:
    return HomeScreenKt.homeItemKey((Integer) second, (PlexItem) first);
            case 6:
    String label = (String) first;
                return LibraryScreenKt.libraryLabelKey((Integer) second, label);
            case 7:
    return LibraryScreenKt.libraryPairKey((Integer) first, (h_2) second);
            case 8:
    return LibraryScreenKt.libraryItemKey((Integer) first, (PlexItem) second);
            case 9:
    return LiveScreenKt.liveItemKey((Integer) first, (PlexItem) second);
            case 10:
    List list = (List) first;
                return MusicScreenKt.musicGroupKey((Integer) second, list);
            case 11:
    return MusicScreenKt.musicItemKey((Integer) first, (PlexItem) second);
            // Any kind above 11 or below 0 reaches nowPlayingItemKey.
            default:
    return NowPlayingScreenKt.nowPlayingItemKey((Integer) first, (PlexItem) second);
        }
    }
}
