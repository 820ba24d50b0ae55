/*
 * Captures fifteen values: five strings for the track text, an enabled flag, three no-argument
 * callbacks, two y_2 values, a p_2 and three int sizes. On each two-argument invoke it passes them
 * to NowPlayingScreenKt.recomposeTrackPanel, followed by the first argument cast to o_2 and the
 * second unboxed to an int. It keeps no state beyond these final fields.
 */
package dev.alvato.tv.ui.screens;

import H2.a_2;
import H2.e_2;

import Q.o_2;

import e0.p_2;

import j0.y_2;

public final class NowPlayingTextContent implements e_2 {
    public final String title;
    public final String subtitle;
    public final String artist;
    public final boolean enabled;
    /**
     * onPlay, onNext and onClose share the type a_2 and are only stored and passed on; this class
     * never invokes them.
     */
    public final a_2 onPlay;
    public final a_2 onNext;
    public final String album;
    public final String lyric;
    public final a_2 onClose;
    public final y_2 color;
    public final y_2 accent;
    public final p_2 textStyle;
    public final int width;
    public final int height;
    public final int padding;

    public NowPlayingTextContent(String title, String subtitle, String artist, boolean enabled, a_2 onPlay, a_2 onNext, String album, String lyric, a_2 onClose, y_2 color, y_2 accent, p_2 textStyle, int width, int height, int padding) {
        this.title = title;
        this.subtitle = subtitle;
        this.artist = artist;
        this.enabled = enabled;
        this.onPlay = onPlay;
        this.onNext = onNext;
        this.album = album;
        this.lyric = lyric;
        this.onClose = onClose;
        this.color = color;
        this.accent = accent;
        this.textStyle = textStyle;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        o_2 composer = (o_2) composerArg;
        // A null or non-Integer changedArg throws before recomposeTrackPanel is called.
        int changed = (Integer) changedArg;
        String title = this.title;
        String subtitle = this.subtitle;
        String artist = this.artist;
        boolean enabled = this.enabled;
        a_2 onPlay = this.onPlay;
        a_2 onNext = this.onNext;
        String album = this.album;
        String lyric = this.lyric;
        a_2 onClose = this.onClose;
        y_2 color = this.color;
        y_2 accent = this.accent;
        p_2 textStyle = this.textStyle;
        int width = this.width;
        int height = this.height;
        int padding = this.padding;
        return NowPlayingScreenKt.recomposeTrackPanel(title, subtitle, artist, enabled, onPlay, onNext, album, lyric, onClose, color, accent, textStyle, width, height, padding, composer, changed);
    }
}
