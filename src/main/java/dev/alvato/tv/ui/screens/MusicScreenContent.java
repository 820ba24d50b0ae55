/*
 * Carries the fifty-nine values the music screen's composable takes and, when called with a
 * composer and an int, forwards them unchanged to one of two static MusicScreenKt functions. kind,
 * fixed at construction, picks musicScreenContent for 0 and musicScreenUpdate for every other
 * value. Both calls pass the same arguments in the same order, so both targets take the same
 * argument list; the class itself computes nothing.
 */
package dev.alvato.tv.ui.screens;

import androidx.compose.runtime.Composer;

import dev.alvato.tv.UiState;
import dev.alvato.tv.music.Lyrics;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// Composable callback that forwards its captured arguments to one of two MusicScreenKt functions, chosen by kind
public final class MusicScreenContent implements Function2 {

    public final UiState uiState;
    public final Function1 onPrimary;
    public final Function1 onSecondary;
    /**
     * header is a Function0 while footer is a Function2; neither is invoked here, only passed on.
     */
    public final Function0 header;
    public final Function2 footer;
    public final String title;
    public final boolean isLive;
    public final String subtitle;
    public final String artist;
    public final String album;
    public final String year;
    public final String genre;
    public final boolean isFavorite;
    /**
     * durationMs, positionMs and stamp are the three long values; this class neither converts nor
     * compares them.
     */
    public final long durationMs;
    public final long positionMs;
    public final boolean isPlaying;
    /**
     * index travels as a plain int; nothing here relates it to entries.
     */
    public final int index;
    public final Function0 onPlay;
    public final Function0 onPause;
    public final Function0 onNext;
    public final Function0 onPrevious;
    public final Function0 onSeek;
    public final Function0 onVolume;
    public final Function0 onRepeat;
    /**
     * Stored and forwarded without being read, so a null value passes straight through to the
     * target.
     */
    public final Lyrics lyrics;
    public final boolean showLyrics;
    /**
     * onLyricTap is a Function0 and onLyricsTap further down is a Function1; the names differ by
     * one letter, so keep their positions straight when editing.
     */
    public final Function0 onLyricTap;
    public final Function0 onQueueTap;
    public final Function0 onHistoryTap;
    public final Function0 onCastTap;
    public final Function0 onEqualizerTap;
    public final Function0 onSleepTap;
    public final Function0 onSpeedTap;
    public final Function0 onSubtitleTap;
    public final Function0 onAudioTap;
    public final Function0 onInfoTap;
    public final Function0 onShareTap;
    /**
     * onMoreTap here and onMore below are separate Function0 values in separate argument slots.
     */
    public final Function0 onMoreTap;
    public final Function1 onLyricsTap;
    /**
     * isLive, isFavorite, isPlaying, showLyrics, isGrid and flag are the six booleans, told apart
     * in the call only by position.
     */
    public final boolean isGrid;
    public final Function0 onShuffle;
    public final String label;
    public final Function0 onMore;
    public final int count;
    public final long stamp;
    public final String tag;
    public final Function1 onItem;
    /**
     * The caller's list reference is stored as is, so changes made to that list later are seen by
     * the next invoke.
     */
    public final List entries;
    public final int order;
    public final Function1 onSort;
    public final boolean flag;
    /**
     * Since the six ints from widthPx to marginPx share one type, swapping two of them in the call
     * still compiles, so check their order against the target's parameters.
     */
    public final int widthPx;
    public final int heightPx;
    public final int columns;
    public final int rows;
    public final int paddingPx;
    public final int marginPx;
    /**
     * startIndex and endIndex are the last captured values and sit just before the composer in
     * both calls.
     */
    public final int startIndex;
    public final int endIndex;
    /**
     * Set first in the constructor, though it is the last parameter; 0 means musicScreenContent
     * and any other value musicScreenUpdate.
     */
    public final int kind;

    /**
     * Parameters follow field declaration order, with kind last; a new value has to be added to
     * the fields, here, to the assignments and to both forwarded calls.
     */
    public MusicScreenContent(UiState uiState, Function1 onPrimary, Function1 onSecondary, Function0 header, Function2 footer, String title, boolean isLive, String subtitle, String artist, String album, String year, String genre, boolean isFavorite, long durationMs, long positionMs, boolean isPlaying, int index, Function0 onPlay, Function0 onPause, Function0 onNext, Function0 onPrevious, Function0 onSeek, Function0 onVolume, Function0 onRepeat, Lyrics lyrics, boolean showLyrics, Function0 onLyricTap, Function0 onQueueTap, Function0 onHistoryTap, Function0 onCastTap, Function0 onEqualizerTap, Function0 onSleepTap, Function0 onSpeedTap, Function0 onSubtitleTap, Function0 onAudioTap, Function0 onInfoTap, Function0 onShareTap, Function0 onMoreTap, Function1 onLyricsTap, boolean isGrid, Function0 onShuffle, String label, Function0 onMore, int count, long stamp, String tag, Function1 onItem, List entries, int order, Function1 onSort, boolean flag, int widthPx, int heightPx, int columns, int rows, int paddingPx, int marginPx, int startIndex, int endIndex, int kind) {
        this.kind = kind;
        this.uiState = uiState;
        this.onPrimary = onPrimary;
        this.onSecondary = onSecondary;
        this.header = header;
        this.footer = footer;
        this.title = title;
        this.isLive = isLive;
        this.subtitle = subtitle;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.genre = genre;
        this.isFavorite = isFavorite;
        this.durationMs = durationMs;
        this.positionMs = positionMs;
        this.isPlaying = isPlaying;
        this.index = index;
        this.onPlay = onPlay;
        this.onPause = onPause;
        this.onNext = onNext;
        this.onPrevious = onPrevious;
        this.onSeek = onSeek;
        this.onVolume = onVolume;
        this.onRepeat = onRepeat;
        this.lyrics = lyrics;
        this.showLyrics = showLyrics;
        this.onLyricTap = onLyricTap;
        this.onQueueTap = onQueueTap;
        this.onHistoryTap = onHistoryTap;
        this.onCastTap = onCastTap;
        this.onEqualizerTap = onEqualizerTap;
        this.onSleepTap = onSleepTap;
        this.onSpeedTap = onSpeedTap;
        this.onSubtitleTap = onSubtitleTap;
        this.onAudioTap = onAudioTap;
        this.onInfoTap = onInfoTap;
        this.onShareTap = onShareTap;
        this.onMoreTap = onMoreTap;
        this.onLyricsTap = onLyricsTap;
        this.isGrid = isGrid;
        this.onShuffle = onShuffle;
        this.label = label;
        this.onMore = onMore;
        this.count = count;
        this.stamp = stamp;
        this.tag = tag;
        this.onItem = onItem;
        this.entries = entries;
        this.order = order;
        this.onSort = onSort;
        this.flag = flag;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.columns = columns;
        this.rows = rows;
        this.paddingPx = paddingPx;
        this.marginPx = marginPx;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    @Override
    public Object invoke(Object arg1, Object firstArg) {
        Composer p0 = (Composer) arg1;
        // Both casts run before the switch, so a wrong composer type or a null int fails before
        // either target is reached.
        int p1 = (Integer) firstArg;
        switch (this.kind) {
            case 0:
                // Returns whatever the target returns; with 59 captured values plus the composer
                // and int, the target takes 61 arguments.
                return MusicScreenKt.musicScreenContent(this.uiState, this.onPrimary, this.onSecondary, this.header, this.footer, this.title, this.isLive, this.subtitle, this.artist, this.album, this.year, this.genre, this.isFavorite, this.durationMs, this.positionMs, this.isPlaying, this.index, this.onPlay, this.onPause, this.onNext, this.onPrevious, this.onSeek, this.onVolume, this.onRepeat, this.lyrics, this.showLyrics, this.onLyricTap, this.onQueueTap, this.onHistoryTap, this.onCastTap, this.onEqualizerTap, this.onSleepTap, this.onSpeedTap, this.onSubtitleTap, this.onAudioTap, this.onInfoTap, this.onShareTap, this.onMoreTap, this.onLyricsTap, this.isGrid, this.onShuffle, this.label, this.onMore, this.count, this.stamp, this.tag, this.onItem, this.entries, this.order, this.onSort, this.flag, this.widthPx, this.heightPx, this.columns, this.rows, this.paddingPx, this.marginPx, this.startIndex, this.endIndex, p0, p1);
            // Any kind other than 0, such as 1 or -1, takes this branch.
            default:
                return MusicScreenKt.musicScreenUpdate(this.uiState, this.onPrimary, this.onSecondary, this.header, this.footer, this.title, this.isLive, this.subtitle, this.artist, this.album, this.year, this.genre, this.isFavorite, this.durationMs, this.positionMs, this.isPlaying, this.index, this.onPlay, this.onPause, this.onNext, this.onPrevious, this.onSeek, this.onVolume, this.onRepeat, this.lyrics, this.showLyrics, this.onLyricTap, this.onQueueTap, this.onHistoryTap, this.onCastTap, this.onEqualizerTap, this.onSleepTap, this.onSpeedTap, this.onSubtitleTap, this.onAudioTap, this.onInfoTap, this.onShareTap, this.onMoreTap, this.onLyricsTap, this.isGrid, this.onShuffle, this.label, this.onMore, this.count, this.stamp, this.tag, this.onItem, this.entries, this.order, this.onSort, this.flag, this.widthPx, this.heightPx, this.columns, this.rows, this.paddingPx, this.marginPx, this.startIndex, this.endIndex, p0, p1);
        }
    }
}
