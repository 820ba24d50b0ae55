/*
 * Captures a MusicPlaybackService and a selector, then on each invoke passes that service to one
 * of seven MusicScreenKt methods and returns that method's result.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.music.MusicPlaybackService;

/** Zero-argument callback that runs the playback-service lambda selected by {@code kind}. */
public final class PlaybackServiceScreenThunk implements H2.a_2 {
    public final int kind;
    public final MusicPlaybackService playbackService;

    /**
     * The service is stored without a null check and handed unchanged to whichever method is
     * selected.
     */
    public PlaybackServiceScreenThunk(MusicPlaybackService playbackService, int kind) { this.kind = kind; this.playbackService = playbackService; }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: return MusicScreenKt.c(playbackService);
            case 1: return MusicScreenKt.A(playbackService);
            case 2: return MusicScreenKt.W(playbackService);
            case 3: return MusicScreenKt.m(playbackService);
            case 4: return MusicScreenKt.x(playbackService);
            case 5: return MusicScreenKt.Y(playbackService);
            // Covers kind 6 and any value outside 0 to 5.
            default: return MusicScreenKt.o(playbackService);
        }
    }
}
