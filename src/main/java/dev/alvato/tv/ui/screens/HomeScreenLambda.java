/*
 * Captures the full argument list of HomeScreenKt.topBar and replays it from invoke: UI state,
 * bitmap, title, position, fourteen callbacks, five j0.y_2 row states and four int flag words.
 * Nothing here reads or changes the captured values. invoke forwards them in constructor order and
 * appends the two values it receives as the last arguments.
 */
package dev.alvato.tv.ui.screens;

import android.graphics.Bitmap;

import dev.alvato.tv.UiState;

/**
 * Restart lambda for the home screen's top bar composable.
 */
public final class HomeScreenLambda implements H2.e_2 {
    public final String title;
    public final UiState state;
    public final Bitmap bitmap;
    public final float positionMs;
    public final H2.a_2 onPlay;
    public final boolean isLoading;
    public final H2.a_2 onDismiss;
    public final H2.a_2 onRefresh;
    public final int changedFlags;
    public final H2.a_2 onOpenSettings;
    public final H2.c_2 onFocusChange;
    public final int changedFlags2;
    public final H2.a_2 onOpenSearch;
    public final H2.a_2 onOpenLive;
    public final H2.a_2 onOpenLibrary;
    public final int changedFlags3;
    public final H2.a_2 onOpenMusic;
    public final H2.a_2 onOpenNowPlaying;
    public final H2.a_2 onOpenAbout;
    public final H2.c_2 onItemSelect;
    public final H2.a_2 onPause;
    /**
     * The five row states are declared here as A, E, D, C, B but are constructed and forwarded as
     * A, B, C, D, E. Only that forwarding order decides which topBar argument each one fills.
     */
    public final j0.y_2 rowStateA;
    public final int defaultFlags;
    public final j0.y_2 rowStateE;
    public final j0.y_2 rowStateD;
    public final j0.y_2 rowStateC;
    public final H2.a_2 onRetry;
    public final j0.y_2 rowStateB;

    /**
     * Twelve parameters share type H2.a_2 and five share j0.y_2, so putting two of them in the
     * wrong place compiles and only shows up as the wrong button or row being wired. Keep this
     * order matched to the topBar call in invoke.
     */
    public HomeScreenLambda(UiState state,
                            Bitmap bitmap,
                            String title,
                            float positionMs,
                            H2.a_2 onPlay,
                            H2.a_2 onPause,
                            H2.a_2 onRefresh,
                            H2.a_2 onOpenSettings,
                            H2.a_2 onOpenSearch,
                            H2.a_2 onOpenLive,
                            H2.a_2 onOpenLibrary,
                            H2.a_2 onOpenMusic,
                            H2.a_2 onOpenNowPlaying,
                            H2.a_2 onOpenAbout,
                            H2.c_2 onItemSelect,
                            boolean isLoading,
                            H2.a_2 onDismiss,
                            H2.c_2 onFocusChange,
                            j0.y_2 rowStateA,
                            j0.y_2 rowStateB,
                            j0.y_2 rowStateC,
                            j0.y_2 rowStateD,
                            j0.y_2 rowStateE,
                            H2.a_2 onRetry,
                            int changedFlags,
                            int changedFlags2,
                            int changedFlags3,
                            int defaultFlags) {
        this.state = state;
        this.bitmap = bitmap;
        this.title = title;
        this.positionMs = positionMs;
        this.onPlay = onPlay;
        this.onPause = onPause;
        this.onRefresh = onRefresh;
        this.onOpenSettings = onOpenSettings;
        this.onOpenSearch = onOpenSearch;
        this.onOpenLive = onOpenLive;
        this.onOpenLibrary = onOpenLibrary;
        this.onOpenMusic = onOpenMusic;
        this.onOpenNowPlaying = onOpenNowPlaying;
        this.onOpenAbout = onOpenAbout;
        this.onItemSelect = onItemSelect;
        this.isLoading = isLoading;
        this.onDismiss = onDismiss;
        this.onFocusChange = onFocusChange;
        this.rowStateA = rowStateA;
        this.rowStateB = rowStateB;
        this.rowStateC = rowStateC;
        this.rowStateD = rowStateD;
        this.rowStateE = rowStateE;
        this.onRetry = onRetry;
        // The three changed words and defaultFlags are taken once here and forwarded unchanged on
        // every invoke, while the per-call int arrives as the second argument.
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
        this.changedFlags3 = changedFlags3;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Q.o_2 composer = (Q.o_2) p1;
        // A null second argument throws NullPointerException here and a non-Integer one throws
        // ClassCastException, both before topBar is reached.
        int changed = ((Integer) p2).intValue();
        return HomeScreenKt.topBar(state, bitmap, title, positionMs, onPlay, onPause, onRefresh, onOpenSettings,
                onOpenSearch, onOpenLive, onOpenLibrary, onOpenMusic, onOpenNowPlaying, onOpenAbout, onItemSelect,
                isLoading, onDismiss, onFocusChange, rowStateA, rowStateB, rowStateC, rowStateD, rowStateE, onRetry,
                changedFlags, changedFlags2, changedFlags3, defaultFlags, composer, changed);
    }
}
