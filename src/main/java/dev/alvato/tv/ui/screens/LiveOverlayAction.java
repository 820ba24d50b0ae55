/*
 * Wraps a payload and position so a composable body can be passed around as a two-argument
 * function; on invoke, kind picks between a live-channel mark and an overlay badge.
 */
package dev.alvato.tv.ui.screens;

import androidx.compose.runtime.Composer;

import dev.alvato.tv.live.LiveChannel;

import kotlin.jvm.functions.Function2;

// Composable callback for a live channel mark or a player overlay badge, chosen by kind
public final class LiveOverlayAction implements Function2 {

    public final int kind;
    public final Object payload;
    public final int position;

    public LiveOverlayAction(Object payload, int position, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.position = position;
    }

    @Override
    public final Object invoke(Object arg1, Object firstArg) {
        Object obj;
        Composer p0 = (Composer) arg1;
        int p1 = (Integer) firstArg;
        switch (this.kind) {
            case 0:
                // The payload's type is checked only here: kind 0 needs a LiveChannel and any
                // other kind a String, or a ClassCastException is thrown.
                obj = LiveScreenKt.renderGuideChannelMark((LiveChannel) this.payload, this.position, p0, p1);
                break;
            default:
                obj = PlayerOverlayKt.renderOverlayBadge((String) this.payload, this.position, p0, p1);
                break;
        }
        return obj;
    }
}
