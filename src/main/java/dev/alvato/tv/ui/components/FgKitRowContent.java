/*
 * Captures sixteen values at construction and, when invoked with two arguments, forwards them
 * unchanged to FgKitKt.callFgTrackRow. The first argument is appended cast to o_2 and the second
 * unboxed to an int. It holds no mutable state, so repeated invokes differ only in those two
 * arguments.
 */
package dev.alvato.tv.ui.components;

import H2.a_2;
import H2.c_2;
import H2.e_2;

import Q.o_2;

import e0.p_2;

import j0.y_2;

public final class FgKitRowContent implements e_2 {
    public final String title;
    public final p_2 textStyle;
    /**
     * Kept as a boxed Integer, so it may be null and is passed through as such; unlike the other
     * numeric fields it is never unboxed here.
     */
    public final Integer count;
    public final String hint;
    /**
     * Stored as double, while width, height and padding are int; the callee receives the same
     * types.
     */
    public final double weight;
    public final String icon;
    public final String subtitle;
    public final String caption;
    public final boolean enabled;
    public final boolean active;
    public final y_2 color;
    public final c_2 onClick;
    public final a_2 onAction;
    public final int width;
    public final int height;
    public final int padding;

    public FgKitRowContent(String title, p_2 textStyle, Integer count, String hint, double weight, String icon, String subtitle, String caption, boolean enabled, boolean active, y_2 color, c_2 onClick, a_2 onAction, int width, int height, int padding) {
        this.title = title;
        this.textStyle = textStyle;
        this.count = count;
        this.hint = hint;
        this.weight = weight;
        this.icon = icon;
        this.subtitle = subtitle;
        this.caption = caption;
        this.enabled = enabled;
        this.active = active;
        this.color = color;
        this.onClick = onClick;
        this.onAction = onAction;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        o_2 composer = (o_2) composerArg;
        // Throws NullPointerException on a null changedArg before callFgTrackRow runs.
        int changed = (Integer) changedArg;
        String title = this.title;
        p_2 textStyle = this.textStyle;
        Integer count = this.count;
        String hint = this.hint;
        double weight = this.weight;
        String icon = this.icon;
        String subtitle = this.subtitle;
        String caption = this.caption;
        boolean enabled = this.enabled;
        boolean active = this.active;
        y_2 color = this.color;
        c_2 onClick = this.onClick;
        a_2 onAction = this.onAction;
        int width = this.width;
        int height = this.height;
        int padding = this.padding;
        return FgKitKt.callFgTrackRow(title, textStyle, count, hint, weight, icon, subtitle, caption, enabled, active, color, onClick, onAction, width, height, padding, composer, changed);
    }
}
