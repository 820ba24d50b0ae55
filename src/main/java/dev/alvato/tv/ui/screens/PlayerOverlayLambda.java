/*
 * Captures the full argument list of the player overlay and replays it through one of two
 * PlayerOverlayKt functions: its state, twenty-one callbacks, an e0.p_2 and four int flag words.
 * Both calls receive the same values in the same order, so kind only chooses the target. The
 * captured values are never changed, and invoke appends the two values it receives.
 */
package dev.alvato.tv.ui.screens;

/**
 * Restart lambda for the player overlay composables; {@code kind} selects which one is called again.
 */
public final class PlayerOverlayLambda implements H2.e_2 {
    /**
     * Kind 0 picks playerOverlayComposable; any other value picks playerOverlayRecompose.
     */
    public final int kind;
    public final e0.p_2 modifier;
    public final PlayerOverlayState overlayState;
    public final H2.a_2 onAudio;
    public final H2.a_2 onClose;
    public final H2.c_2 onSleep;
    public final H2.a_2 onToggleMute;
    /**
     * changedFlags, changedFlags2, changedFlags3 and defaultFlags are stored once and forwarded
     * unchanged; only the second invoke argument varies per call.
     */
    public final int changedFlags;
    public final H2.a_2 onNext;
    public final H2.c_2 onRate;
    public final H2.a_2 onSubtitles;
    public final int changedFlags2;
    public final H2.a_2 onBack;
    public final H2.c_2 onDismissPanel;
    public final H2.a_2 onSeekForward;
    public final H2.c_2 onSelectTrack;
    public final H2.a_2 onVolumeUp;
    public final H2.c_2 onChapters;
    public final H2.c_2 onSettings;
    public final H2.a_2 onSpeedChange;
    public final H2.a_2 onVolumeDown;
    public final H2.c_2 onChapterSelect;
    public final int changedFlags3;
    public final H2.a_2 onSeekBack;
    public final H2.a_2 onQualityChange;
    public final H2.c_2 onSpeed;
    public final H2.a_2 onPrevious;
    public final int defaultFlags;

    /**
     * Thirteen parameters share type H2.a_2 and eight share H2.c_2, so swapping two of the same
     * type still compiles and silently rewires a control. The order here must stay the order used
     * by both calls in invoke; the different field declaration order has no effect on the calls.
     */
    public PlayerOverlayLambda(PlayerOverlayState overlayState,
                              H2.a_2 onBack,
                              H2.a_2 onSeekBack,
                              H2.a_2 onSeekForward,
                              H2.a_2 onPrevious,
                              H2.c_2 onSelectTrack,
                              H2.a_2 onNext,
                              H2.a_2 onVolumeUp,
                              H2.a_2 onVolumeDown,
                              H2.a_2 onToggleMute,
                              H2.c_2 onSettings,
                              H2.a_2 onSpeedChange,
                              H2.a_2 onQualityChange,
                              H2.a_2 onSubtitles,
                              H2.a_2 onAudio,
                              H2.c_2 onChapters,
                              H2.c_2 onSleep,
                              H2.c_2 onSpeed,
                              H2.c_2 onRate,
                              H2.c_2 onChapterSelect,
                              H2.a_2 onClose,
                              H2.c_2 onDismissPanel,
                              e0.p_2 modifier,
                              int changedFlags,
                              int changedFlags2,
                              int changedFlags3,
                              int defaultFlags,
                              int kind) {
        this.kind = kind;
        this.overlayState = overlayState;
        this.onBack = onBack;
        this.onSeekBack = onSeekBack;
        this.onSeekForward = onSeekForward;
        this.onPrevious = onPrevious;
        this.onSelectTrack = onSelectTrack;
        this.onNext = onNext;
        this.onVolumeUp = onVolumeUp;
        this.onVolumeDown = onVolumeDown;
        this.onToggleMute = onToggleMute;
        this.onSettings = onSettings;
        this.onSpeedChange = onSpeedChange;
        this.onQualityChange = onQualityChange;
        this.onSubtitles = onSubtitles;
        this.onAudio = onAudio;
        this.onChapters = onChapters;
        this.onSleep = onSleep;
        this.onSpeed = onSpeed;
        this.onRate = onRate;
        this.onChapterSelect = onChapterSelect;
        this.onClose = onClose;
        this.onDismissPanel = onDismissPanel;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
        this.changedFlags3 = changedFlags3;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Q.o_2 composer = (Q.o_2) p1;
        // A null second argument throws NullPointerException when unboxed, before either target
        // runs.
        int changed = ((Integer) p2).intValue();
        if (this.kind == 0) {
            // The two target calls must be edited together: their argument lists are identical,
            // and changing only one makes the two kinds replay different wiring.
            return PlayerOverlayKt.playerOverlayComposable(overlayState, onBack, onSeekBack, onSeekForward, onPrevious,
                    onSelectTrack, onNext, onVolumeUp, onVolumeDown, onToggleMute, onSettings, onSpeedChange,
                    onQualityChange, onSubtitles, onAudio, onChapters, onSleep, onSpeed, onRate, onChapterSelect,
                    onClose, onDismissPanel, modifier, changedFlags, changedFlags2, changedFlags3, defaultFlags,
                    composer, changed);
        }
        // Reached for every kind other than 0, negative values included.
        return PlayerOverlayKt.playerOverlayRecompose(overlayState, onBack, onSeekBack, onSeekForward, onPrevious,
                onSelectTrack, onNext, onVolumeUp, onVolumeDown, onToggleMute, onSettings, onSpeedChange,
                onQualityChange, onSubtitles, onAudio, onChapters, onSleep, onSpeed, onRate, onChapterSelect,
                onClose, onDismissPanel, modifier, changedFlags, changedFlags2, changedFlags3, defaultFlags,
                composer, changed);
    }
}
