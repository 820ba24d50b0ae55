/*
 * Holds only kind. invoke casts its argument to the type that kind's target expects, forwards it
 * to one of twenty-three static screen functions and returns the result.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.data.PlexItem;
import dev.alvato.tv.live.LiveProgram;

/**
 * One-argument lambda without captured state; {@code kind} selects the screen function it calls.
 */
public final class ScreenDispatchLambda implements H2.c_2 {
    public final int kind;

    public ScreenDispatchLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p1) {
        // The cast is chosen per case, so an argument of the wrong type for the kind throws
        // ClassCastException, while a null argument passes the cast. Kind values above 21, and all
        // negatives, reach the default branch.
        switch (this.kind) {
            case 0:
                // Kind 0 is the only home screen target. Kinds 1 to 5 go to the library and live
                // screens, 6 to 8 to music, 9 to 13 to now playing, and 14 upward to the player
                // overlay.
                return HomeScreenKt.topBarToggle((Boolean) p1);
            case 1:
                return LibraryScreenKt.ignoreText((String) p1);
            case 2:
                return LibraryScreenKt.ignoreString((String) p1);
            case 3:
                return LiveScreenKt.ignoreString((String) p1);
            case 4:
                return LiveScreenKt.ignorePlexItem((PlexItem) p1);
            case 5:
                return LiveScreenKt.ignoreProgram((LiveProgram) p1);
            case 6:
                return MusicScreenKt.tabSelectAction((String) p1);
            case 7:
                return MusicScreenKt.repeatModeAction((Integer) p1);
            case 8:
                return MusicScreenKt.musicGridItemAction((Integer) p1);
            case 9:
                return NowPlayingScreenKt.halveSize((Integer) p1);
            case 10:
                return NowPlayingScreenKt.setLyricsSemantics((M0.A_2) p1);
            case 11:
                return NowPlayingScreenKt.setUpNextSemantics((M0.A_2) p1);
            case 12:
                return NowPlayingScreenKt.halveOffset((Integer) p1);
            case 13:
                return NowPlayingScreenKt.ignoreIndex((Integer) p1);
            case 14:
                return PlayerOverlayKt.noOpToggle((Boolean) p1);
            case 15:
                return PlayerOverlayKt.noOpDuration((Long) p1);
            case 16:
                return PlayerOverlayKt.ignoreText((String) p1);
            case 17:
                return PlayerOverlayKt.seekBarSemantics((M0.A_2) p1);
            case 18:
                return PlayerOverlayKt.ignoreSubtitle((String) p1);
            case 19:
                return PlayerOverlayKt.ignoreLabel((String) p1);
            case 20:
                return PlayerOverlayKt.noOpFloat((Float) p1);
            case 21:
                return PlayerOverlayKt.noOpIndex((Integer) p1);
            default:
                return PlayerOverlayKt.noOpSeekMs((Long) p1);
        }
    }
}
