/*
 * Wraps a bare integer selector so that invoke, which takes no arguments, can reach one of thirty
 * static methods and return its result. Cases 0 to 12 go to MusicScreenKt, 13 to 15 go to
 * NowPlayingScreenKt, and all others go to PlayerOverlayKt.
 */
package dev.alvato.tv.ui.screens;

/** Zero-argument callback that runs the music, now-playing or player-overlay lambda selected by {@code kind}. */
public final class NoArgMusicPlayerThunk implements H2.a_2 {
    /**
     * This is the only state. It is final and has no range check, so one instance keeps
     * dispatching to the same target for its whole life.
     */
    public final int kind;

    public NoArgMusicPlayerThunk(int kind) { this.kind = kind; }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: return MusicScreenKt.u();
            case 1: return MusicScreenKt.d();
            case 2: return MusicScreenKt.O();
            case 3: return MusicScreenKt.h();
            case 4: return MusicScreenKt.h0();
            case 5: return MusicScreenKt.o0();
            case 6: return MusicScreenKt.f0();
            case 7: return MusicScreenKt.t();
            case 8: return MusicScreenKt.P();
            case 9: return MusicScreenKt.c0();
            case 10: return MusicScreenKt.d0();
            case 11: return MusicScreenKt.Q();
            case 12: return MusicScreenKt.i();
            case 13: return NowPlayingScreenKt.p();
            case 14: return NowPlayingScreenKt.d();
            case 15: return NowPlayingScreenKt.k();
            case 16: return PlayerOverlayKt.u();
            case 17: return PlayerOverlayKt.n();
            case 18: return PlayerOverlayKt.j();
            case 19: return PlayerOverlayKt.M();
            case 20: return PlayerOverlayKt.S();
            case 21: return PlayerOverlayKt.P();
            case 22: return PlayerOverlayKt.i();
            case 23: return PlayerOverlayKt.I();
            case 24: return PlayerOverlayKt.H();
            case 25: return PlayerOverlayKt.g();
            case 26: return PlayerOverlayKt.D();
            case 27: return PlayerOverlayKt.v();
            case 28: return PlayerOverlayKt.J();
            // The default catches 29 and every value outside 0 to 28, including negatives, so kind
            // 40 also calls s.
            default: return PlayerOverlayKt.s();
        }
    }
}
