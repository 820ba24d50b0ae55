/*
 * Wraps one captured target and a fixed kind as a one-argument callback. invoke casts the target
 * and the argument to the types the chosen screen helper expects and returns that helper's result.
 * The target's runtime type must match the kind, because a mismatch shows up only as a
 * ClassCastException when invoke runs.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.data.PlexItem;
import dev.alvato.tv.music.MusicPlaybackService;
import dev.alvato.tv.ui.MiniPlayerLink;

import j0.r_2;

import java.util.List;

/**
 * A one-argument function that forwards the captured target and its argument to a screen callback. The kind
 * selects which callback to call.
 */
public final class ScreenUnaryFunction implements H2.c_2 {
    public final int kind;
    public final Object target;

    public ScreenUnaryFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0: return SettingsScreenKt$SettingsScreen$39$1$1$2.applyFocusProperties((List) target, (r_2) arg);
            case 1: return HomeScreenKt.nowPlayingNavEntry((MiniPlayerLink) target, (r_2) arg);
            // Kind 2 unboxes the argument as an Integer, so a null argument throws
            // NullPointerException here.
            case 2: {
                int index = ((Integer) arg).intValue();
                return MusicScreenKt.queueItemAction((MusicPlaybackService) target, index);
            }
            case 3: return MusicScreenKt.checkedArtLoadAction((H2.a_2) target, (a2.h_2) arg);
            default: return SearchScreenKt.applySearchCardSemantics((PlexItem) target, (M0.A_2) arg);
        }
    }
}
