/*
 * Holds every argument of one HomeScreenKt.mediaCard call so the call can be made again with the
 * same values. invoke adds only the two arguments it receives. The fields are set once at
 * construction and only read by invoke.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.data.PlexItem;

/**
 * Restart lambda for the home screen's media card composable.
 */
public final class HomeItemLambda implements H2.e_2 {
    public final PlexItem item;
    public final H2.c_2 onSelect;
    public final H2.a_2 onDismiss;
    public final H2.a_2 onRetry;
    public final int rowIndex;
    public final boolean loading;
    public final boolean enabled;
    public final b1.f_2 leadingContent;
    public final e0.p_2 modifier;
    public final b1.f_2 trailingContent;
    public final boolean visible;
    public final boolean selected;
    public final int changedFlags;
    public final int defaultFlags;

    /**
     * The parameter order here is the order in which invoke passes the fields to mediaCard, not
     * the order the fields are declared in. Several parameters share a type (three booleans, two
     * b1.f_2, two H2.a_2), so swapping two of them still compiles.
     */
    public HomeItemLambda(PlexItem item, boolean selected, e0.p_2 modifier, b1.f_2 leadingContent, b1.f_2 trailingContent, boolean enabled, boolean loading, boolean visible, H2.c_2 onSelect, H2.a_2 onDismiss, H2.a_2 onRetry, int rowIndex, int changedFlags, int defaultFlags) {
        this.item = item;
        this.selected = selected;
        this.modifier = modifier;
        this.leadingContent = leadingContent;
        this.trailingContent = trailingContent;
        this.enabled = enabled;
        this.loading = loading;
        this.visible = visible;
        this.onSelect = onSelect;
        this.onDismiss = onDismiss;
        this.onRetry = onRetry;
        this.rowIndex = rowIndex;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // The first argument is cast to Q.o_2 and the second is unboxed to int, so a null second
        // argument throws NullPointerException and a non-Integer one throws ClassCastException.
        return HomeScreenKt.mediaCard(this.item, this.selected, this.modifier, this.leadingContent, this.trailingContent,
                this.enabled, this.loading, this.visible, this.onSelect, this.onDismiss, this.onRetry, this.rowIndex,
                this.changedFlags, this.defaultFlags, ((Q.o_2) p1), ((Integer) p2).intValue());
    }
}
