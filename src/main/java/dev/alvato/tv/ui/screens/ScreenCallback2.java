/*
 * Adapts a two-value closure to a one-argument function: kind picks one of six static handlers,
 * which receives both captured values and the call argument.
 */
package dev.alvato.tv.ui.screens;

import android.content.Context;

import dev.alvato.tv.AppViewModel;
import dev.alvato.tv.UiState;
import dev.alvato.tv.data.PlexItem;

import java.util.List;

import kotlin.jvm.functions.Function1;

import y.r_2;

// Forwards its argument, with two captured values, to the screen handler chosen by kind
public final class ScreenCallback2 implements Function1 {

    /**
     * What first and second hold depends on kind; they are typed Object and cast only in invoke,
     * so a mismatch shows up on the first call, not at construction.
     */
    public final Object first;
    public final Object second;
    public final int kind;

    public ScreenCallback2(Object obj, Object obj2, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object invoke(Object arg1) {
        Object obj;
        switch (this.kind) {
            case 0:
                obj = CustomizeScreenKt$CustomizeScreen$2$1$1.addSectionItems((List) this.first, (Q.i0_2) this.second, (r_2) arg1);
                break;
            case 1:
                obj = MusicScreenKt$MusicScreen$58$1$2$3$1$1.selectTrackIndex((Q.g0_2) this.first, (Q.i0_2) this.second, (Integer) arg1);
                break;
            case 2:
                obj = HomeScreenKt.onCardFocusChanged((Function1) this.first, (Q.i0_2) this.second, (Boolean) arg1);
                break;
            case 3:
                // Case 3 needs UiState then AppViewModel, while case 4 needs Context then UiState;
                // the roles of first and second are not the same across cases.
                obj = LibraryScreenKt.onQuickFilterClick((UiState) this.first, (AppViewModel) this.second, (String) arg1);
                break;
            case 4:
                obj = LiveScreenKt.playItem((Context) this.first, (UiState) this.second, (PlexItem) arg1);
                break;
            // Kind 5 and any value outside 0 to 4 end here.
            default:
                obj = NowPlayingScreenKt.applyFocusProperties((j0.y_2) this.first, (Q.i0_2) this.second, (j0.r_2) arg1);
                break;
        }
        return obj;
    }
}
