/*
 * Adapts a closure over three captured values to a one-argument function: kind selects one of
 * eight static handlers, which receives the three values and the call argument. Two convenience
 * constructors fix kind to 4 or 1 and place their arguments into the slots those branches read.
 */
package dev.alvato.tv.ui.screens;

import android.content.Context;

import dev.alvato.tv.AppViewModel;
import dev.alvato.tv.UiState;
import dev.alvato.tv.live.LiveChannel;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import y.r_2;

// Forwards its argument, with three captured values, to the screen handler chosen by kind
public final class ScreenResultHandler implements Function1 {

    public final int kind;
    public final Object tertiary;
    public final Object primary;
    public final Object secondary;

    /**
     * Stores obj in primary, obj2 in secondary and obj3 in tertiary, whatever order the fields are
     * declared in.
     */
    public ScreenResultHandler(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.primary = obj;
        this.secondary = obj2;
        this.tertiary = obj3;
    }

    /**
     * Kind 4 reads primary as the List, secondary as the Function0 and tertiary as the Function1,
     * which is where these three parameters land.
     */
    public ScreenResultHandler(Function0 onDone, Function1 onOpenTrack, List artists) {
        this.kind = 4;
        this.secondary = onDone;
        this.tertiary = onOpenTrack;
        this.primary = artists;
    }

    /**
     * Kind 1 reads secondary and tertiary as Q.i0_2 and primary as the List, so suggestions goes
     * to primary although it is the second parameter.
     */
    public ScreenResultHandler(Q.i0_2 rowItems, List suggestions, Q.i0_2 keepDeleted) {
        this.kind = 1;
        this.secondary = rowItems;
        this.primary = suggestions;
        this.tertiary = keepDeleted;
    }

    @Override
    public final Object invoke(Object arg1) {
        Object obj;
        // Kinds 0 to 3 and the default cast the argument to r_2; kind 4 expects a String, 5 a
        // D.f0_2 and 6 a LiveChannel.
        switch (this.kind) {
            case 0:
                obj = ArtistAlbumScreensKt$ArtistAlbumDetail$10$1$1$1.addCoverRowItems((List) this.primary, (String) this.secondary, (Function1) this.tertiary, (r_2) arg1);
                break;
            case 1:
                obj = CustomizeScreenKt$CustomizeScreen$2$1$2.addRowItems((Q.i0_2) this.secondary, (List) this.primary, (Q.i0_2) this.tertiary, (r_2) arg1);
                break;
            case 2:
                obj = DetailScreenKt$DetailScreen$27$1$1$2.addDetailItems((UiState) this.primary, (String) this.secondary, (Function1) this.tertiary, (r_2) arg1);
                break;
            case 3:
                obj = NowPlayingScreenKt$LyricsPanel$2.addLyricLines((List) this.primary, (j0.y_2) this.secondary, (j0.y_2) this.tertiary, (r_2) arg1);
                break;
            case 4:
                obj = PlayerOverlayKt$PlayerOverlay$22$13.onItemSelected((Function0) this.secondary, (Function1) this.tertiary, (List) this.primary, (String) arg1);
                break;
            case 5:
                obj = SearchScreenKt$SearchScreen$6$12$4$2$1.onSearchFieldEvent((AppViewModel) this.primary, (F0.b1_2) this.secondary, (Q.i0_2) this.tertiary, (D.f0_2) arg1);
                break;
            case 6:
                obj = LiveScreenKt.tuneChannel((AppViewModel) this.primary, (Context) this.secondary, (UiState) this.tertiary, (LiveChannel) arg1);
                break;
            // Kind 7 and any value outside 0 to 6 call recentSearchItems.
            default:
                obj = SearchScreenKt.recentSearchItems((UiState) this.primary, (Q.i0_2) this.secondary, (AppViewModel) this.tertiary, (r_2) arg1);
                break;
        }
        return obj;
    }
}
