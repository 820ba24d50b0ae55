/*
 * Reinvokes one of three composables from captured values. Each constructor fixes kind to 0, 1 or
 * 2 and fills the shared fields with that composable's own types. invoke casts the fields back per
 * kind and appends the two values it receives, so the field names fit only some kinds.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.UiState;
import dev.alvato.tv.live.LiveChannel;

/**
 * Restart lambda for a composable; {@code kind} selects which composable is called again.
 */
public final class ScreenContentLambda implements H2.e_2 {
    public final int kind;
    public final Object content;
    public final x2.c_2 callback;
    /**
     * For kind 0 this field holds an H2.a_2 action; for kinds 1 and 2 it holds an e0.p_2.
     */
    public final Object trailingModifier;
    public final e0.p_2 modifier;
    /**
     * Holds a Float for kind 0, a UiState for kind 1 and a j0.y_2 for kind 2.
     */
    public final Object state;
    public final int changedFlags;
    public final int changedFlags2;

    /**
     * Parameter order differs per constructor: here it is callback, trailingModifier, modifier,
     * while kind 1 takes modifier before trailingModifier. Check the matching target call in
     * invoke when adding or changing one.
     */
    public ScreenContentLambda(String content, Float state, H2.a_2 callback, H2.a_2 trailingModifier, e0.p_2 modifier, int changedFlags, int changedFlags2) {
        this.kind = 0;
        this.content = content;
        this.state = state;
        this.callback = callback;
        this.trailingModifier = trailingModifier;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
    }

    public ScreenContentLambda(LiveChannel content, UiState state, H2.c_2 callback, e0.p_2 modifier, e0.p_2 trailingModifier, int changedFlags, int changedFlags2) {
        this.kind = 1;
        this.content = content;
        this.state = state;
        this.callback = callback;
        this.modifier = modifier;
        this.trailingModifier = trailingModifier;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
    }

    public ScreenContentLambda(String content, H2.a_2 callback, e0.p_2 modifier, j0.y_2 state, e0.p_2 trailingModifier, int changedFlags, int changedFlags2) {
        this.kind = 2;
        this.content = content;
        this.callback = callback;
        this.modifier = modifier;
        this.state = state;
        this.trailingModifier = trailingModifier;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Any kind other than 0 and 1 takes the last branch, though the constructors only produce
        // 0, 1 or 2.
        if (this.kind == 0) {
            return HomeScreenKt.UpdateAvailablePrompt2((String) content, (Float) state, (H2.a_2) callback,
                    (H2.a_2) trailingModifier, modifier, changedFlags, changedFlags2, ((Q.o_2) p1), ((Integer) p2).intValue());
        } else if (this.kind == 1) {
            return LiveScreenKt.renderGuideRow((LiveChannel) content, (UiState) state, (H2.c_2) callback, modifier,
                    (e0.p_2) trailingModifier, changedFlags, changedFlags2, ((Q.o_2) p1), ((Integer) p2).intValue());
        } else {
            return PlayerOverlayKt.skipPillComposable((String) content, (H2.a_2) callback, modifier, (j0.y_2) state,
                    (e0.p_2) trailingModifier, changedFlags, changedFlags2, ((Q.o_2) p1), ((Integer) p2).intValue());
        }
    }
}
