package dev.alvato.tv.ui.screens;

/**
 * One-argument lambda over a fixed text; {@code kind} selects the screen function it calls.
 */
public final class ScreenArgLambda implements H2.c_2 {
    public final int kind;
    public final String text;

    public ScreenArgLambda(String text, int kind) {
        this.kind = kind;
        this.text = text;
    }

    @Override
    public final Object invoke(Object p1) {
        // Kind 0 calls the home screen handler. Every other kind, not only 1, goes to the
        // now-playing one.
        if (this.kind == 0) return HomeScreenKt.onMediaCardTap(text, (M0.A_2) p1);
        return NowPlayingScreenKt.setIconDescription(text, (M0.A_2) p1);
    }
}
