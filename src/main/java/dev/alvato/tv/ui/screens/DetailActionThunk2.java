/*
 * Captures a callback, an item and a selector so that a later call to invoke, which takes no
 * arguments, passes the callback and item to one of three static methods and returns its result.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.data.PlexItem;

/** Zero-argument callback that applies a detail-screen action selected by {@code kind} to one item. */
public final class DetailActionThunk2 implements H2.a_2 {
    public final int kind;
    public final H2.g_2 callback;
    public final PlexItem item;

    public DetailActionThunk2(H2.g_2 callback, PlexItem item, int kind) { this.kind = kind; this.callback = callback; this.item = item; }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: return DetailScreenKt$DetailScreen$27$1$1$1$4.j(callback, item);
            case 1: return DetailScreenKt$DetailScreen$27$1$1$1$4.h(callback, item);
            // Any kind other than 0 or 1 lands here, including negative values, so kind 5 calls a.
            default: return DetailScreenKt$DetailScreen$27$1$1$1$4.a(callback, item);
        }
    }
}
