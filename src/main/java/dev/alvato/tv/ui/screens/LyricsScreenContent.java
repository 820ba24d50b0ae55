/*
 * Captures fifteen values, among them a Lyrics, an android Bitmap and a playback position held as
 * long. On each two-argument invoke it forwards them in order to
 * NowPlayingScreenKt.recomposeLyricsScreen, along with the first argument cast to o_2 and the
 * second unboxed to an int. The object only stores and forwards, and only references are assigned,
 * so the same Bitmap object reaches every call.
 */
package dev.alvato.tv.ui.screens;

import android.graphics.Bitmap;

import dev.alvato.tv.music.Lyrics;

import H2.e_2;

import Q.o_2;

import j0.y_2;

public final class LyricsScreenContent implements e_2 {
    public final Lyrics lyrics;
    public final boolean playing;
    /**
     * Kept as a long and passed on unchanged, with no rounding or unit conversion here.
     */
    public final long position;
    public final Bitmap artwork;
    public final String title;
    public final String artist;
    public final String album;
    public final String subtitle;
    public final y_2 color;
    public final String lyricLine;
    public final boolean showLyrics;
    public final String language;
    public final int index;
    public final int width;
    public final int height;

    /**
     * Every parameter goes to the field of the same name; the Bitmap and the strings may be null,
     * as nothing here checks them.
     */
    public LyricsScreenContent(Lyrics lyrics, boolean playing, long position, Bitmap artwork, String title, String artist, String album, String subtitle, y_2 color, String lyricLine, boolean showLyrics, String language, int index, int width, int height) {
        this.lyrics = lyrics;
        this.playing = playing;
        this.position = position;
        this.artwork = artwork;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.subtitle = subtitle;
        this.color = color;
        this.lyricLine = lyricLine;
        this.showLyrics = showLyrics;
        this.language = language;
        this.index = index;
        this.width = width;
        this.height = height;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        o_2 composer = (o_2) composerArg;
        // Fails with NullPointerException on a null changedArg.
        int changed = (Integer) changedArg;
        Lyrics lyrics = this.lyrics;
        boolean playing = this.playing;
        long position = this.position;
        Bitmap artwork = this.artwork;
        String title = this.title;
        String artist = this.artist;
        String album = this.album;
        String subtitle = this.subtitle;
        y_2 color = this.color;
        String lyricLine = this.lyricLine;
        boolean showLyrics = this.showLyrics;
        String language = this.language;
        int index = this.index;
        int width = this.width;
        int height = this.height;
        return NowPlayingScreenKt.recomposeLyricsScreen(lyrics, playing, position, artwork, title, artist, album, subtitle, color, lyricLine, showLyrics, language, index, width, height, composer, changed);
    }
}
