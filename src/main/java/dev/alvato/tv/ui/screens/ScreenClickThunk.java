/*
 * Binds one i0_2 to a no-argument function whose invoke passes it to one of eight static handlers
 * chosen by kind. The value each handler returns is returned unchanged.
 */
package dev.alvato.tv.ui.screens;

import H2.a_2;

import Q.i0_2;

public final class ScreenClickThunk implements a_2 {
    public final int kind;
    public final i0_2 state;

    public ScreenClickThunk(i0_2 state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
    return MusicScreenKt$ArtistArtCard$4.onArtCardStateChange(state);
            case 1:
    return NowPlayingScreenKt$NowPlayingScreen$13$2$2$4.onNowPlayingStateChange(state);
            case 2:
    return PlayerOverlayKt$PlayerOverlay$22$13.onOverlayStateToggle(state);
            case 3:
    return PlayerOverlayKt$PlayerOverlay$22$13.onOverlayStateReset(state);
            case 4:
    return MusicScreenKt.onMusicStateChange(state);
            case 5:
    return PlayerOverlayKt.onOverlayShow(state);
            case 6:
    return PlayerOverlayKt.onOverlayHide(state);
            // Every kind other than 0 to 6, including negative ones, reaches onOverlayToggle.
            default:
    return PlayerOverlayKt.onOverlayToggle(state);
        }
    }
}
