/*
 * Binds two j0.y_2 states to one of four screen functions and calls it with the r_2 argument,
 * always passing leftState first and rightState second.
 */
package dev.alvato.tv.ui.screens;

import j0.r_2;

/**
 * One-argument lambda over two states; {@code kind} selects the screen function it calls.
 */
public final class OverlayPanelLambda implements H2.c_2 {
    public final int kind;
    public final j0.y_2 leftState;
    public final j0.y_2 rightState;

    public OverlayPanelLambda(j0.y_2 leftState, j0.y_2 rightState, int kind) {
        this.kind = kind;
        this.leftState = leftState;
        this.rightState = rightState;
    }

    @Override
    public final Object invoke(Object p1) {
        // Kinds 0, 1 and 2 pick the lyrics, mini pill and live screen functions. Any other value,
        // negatives included, falls through to MusicScreenKt.trackRowSelect.
        switch (this.kind) {
            case 0:
                return NowPlayingScreenKt$LyricsPanel$2.applyFocusProperties(this.leftState, this.rightState, ((r_2) p1));
            case 1:
                return NowPlayingScreenKt$MiniNowPlayingPill$2.linkFocusProperties(this.leftState, this.rightState, ((r_2) p1));
            case 2:
                return LiveScreenKt.applyFocusProperties(this.leftState, this.rightState, ((r_2) p1));
            default:
                return MusicScreenKt.trackRowSelect(this.leftState, this.rightState, ((r_2) p1));
        }
    }
}
