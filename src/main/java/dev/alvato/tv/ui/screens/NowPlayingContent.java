/*
 * Captures eleven values: a Lyrics, the playing flag and position, a lyrics toggle, three y_2
 * values, a back callback, a p_2 and two int sizes. On each two-argument invoke it passes them to
 * NowPlayingScreenKt.recomposeLyricsPanel, with the first argument cast to o_2 and the second
 * unboxed to an int.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.music.Lyrics;

import H2.a_2;
import H2.e_2;

import Q.o_2;

import e0.p_2;

import j0.y_2;

public final class NowPlayingContent implements e_2 {
    public final Lyrics lyrics;
    public final boolean playing;
    public final long position;
    public final boolean showLyrics;
    /**
     * background, foreground and accent share the type y_2, so swapping two of them in the
     * constructor or the call compiles without error.
     */
    public final y_2 background;
    public final y_2 foreground;
    public final a_2 onBack;
    public final p_2 textStyle;
    public final y_2 accent;
    public final int width;
    public final int height;

    public NowPlayingContent(Lyrics lyrics, boolean playing, long position, boolean showLyrics, y_2 background, y_2 foreground, a_2 onBack, p_2 textStyle, y_2 accent, int width, int height) {
        this.lyrics = lyrics;
        this.playing = playing;
        this.position = position;
        this.showLyrics = showLyrics;
        this.background = background;
        this.foreground = foreground;
        this.onBack = onBack;
        this.textStyle = textStyle;
        this.accent = accent;
        this.width = width;
        this.height = height;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        o_2 composer = (o_2) composerArg;
        // A null changedArg throws NullPointerException here, before recomposeLyricsPanel runs.
        int changed = (Integer) changedArg;
        Lyrics lyrics = this.lyrics;
        boolean playing = this.playing;
        long position = this.position;
        boolean showLyrics = this.showLyrics;
        y_2 background = this.background;
        y_2 foreground = this.foreground;
        a_2 onBack = this.onBack;
        p_2 textStyle = this.textStyle;
        y_2 accent = this.accent;
        int width = this.width;
        int height = this.height;
        return NowPlayingScreenKt.recomposeLyricsPanel(lyrics, playing, position, showLyrics, background, foreground, onBack, textStyle, accent, width, height, composer, changed);
    }
}
