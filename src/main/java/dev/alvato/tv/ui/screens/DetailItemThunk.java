package dev.alvato.tv.ui.screens;

import dev.alvato.tv.data.PlexItem;

/** Zero-argument callback that applies a detail-screen action selected by {@code kind} to a pair of items. */
public final class DetailItemThunk implements H2.a_2 {
    public final int kind;
    public final H2.g_2 callback;
    public final PlexItem item;
    public final PlexItem otherItem;

    /**
     * item and otherItem share a type, so swapping them still compiles but reverses the pair the
     * target receives.
     */
    public DetailItemThunk(H2.g_2 callback, PlexItem item, PlexItem otherItem, int kind) { this.kind = kind; this.callback = callback; this.item = item; this.otherItem = otherItem; }

    @Override
    public final Object invoke() {
        // Kind 0 runs e. Kind 1 and every other value run f with the same callback and pair.
        switch (this.kind) {
            case 0: return DetailScreenKt$DetailScreen$27$1$1$1$4.e(callback, item, otherItem);
            default: return DetailScreenKt$DetailScreen$27$1$1$1$4.f(callback, item, otherItem);
        }
    }
}
