/*
 * Captures twenty-one values (strings, flags, sizes and two callbacks) at construction. Each time
 * its two-argument invoke runs, it passes them in constructor order to FgKitKt.callFgArtCard,
 * together with the first argument cast to o_2 and the second unboxed to an int. Nothing is
 * computed or checked here, and the order of the argument list is the only contract. A parameter
 * added to callFgArtCard therefore has to be added to the fields, the constructor and this call in
 * the same position.
 */
package dev.alvato.tv.ui.components;

import H2.a_2;
import H2.c_2;
import H2.e_2;

import Q.o_2;

import e0.p_2;

import j0.y_2;

public final class FgKitPanelContent implements e_2 {
    public final String title;
    public final String subtitle;
    public final p_2 textStyle;
    public final float weight;
    public final String label;
    public final boolean enabled;
    public final int maxLines;
    public final boolean selected;
    public final float elevation;
    public final boolean visible;
    public final String contentDescription;
    public final String placeholder;
    public final String tag;
    public final boolean checked;
    public final y_2 color;
    public final boolean expanded;
    public final c_2 onClick;
    public final a_2 onLongClick;
    public final int rowIndex;
    public final int width;
    public final int height;

    /**
     * Stores every argument as given, with no null or range check; weight and elevation are kept
     * as float and rowIndex, width and height as int.
     */
    public FgKitPanelContent(String title, String subtitle, p_2 textStyle, float weight, String label, boolean enabled, int maxLines, boolean selected, float elevation, boolean visible, String contentDescription, String placeholder, String tag, boolean checked, y_2 color, boolean expanded, c_2 onClick, a_2 onLongClick, int rowIndex, int width, int height) {
        this.title = title;
        this.subtitle = subtitle;
        this.textStyle = textStyle;
        this.weight = weight;
        this.label = label;
        this.enabled = enabled;
        this.maxLines = maxLines;
        this.selected = selected;
        this.elevation = elevation;
        this.visible = visible;
        this.contentDescription = contentDescription;
        this.placeholder = placeholder;
        this.tag = tag;
        this.checked = checked;
        this.color = color;
        this.expanded = expanded;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
        this.rowIndex = rowIndex;
        this.width = width;
        this.height = height;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        o_2 composer = (o_2) composerArg;
        // The cast and the unboxing fail with ClassCastException or NullPointerException before
        // callFgArtCard is reached, so a bad argument never produces a partial call.
        int changed = (Integer) changedArg;
        String title = this.title;
        String subtitle = this.subtitle;
        p_2 textStyle = this.textStyle;
        float weight = this.weight;
        String label = this.label;
        boolean enabled = this.enabled;
        int maxLines = this.maxLines;
        boolean selected = this.selected;
        float elevation = this.elevation;
        boolean visible = this.visible;
        String contentDescription = this.contentDescription;
        String placeholder = this.placeholder;
        String tag = this.tag;
        boolean checked = this.checked;
        y_2 color = this.color;
        boolean expanded = this.expanded;
        c_2 onClick = this.onClick;
        a_2 onLongClick = this.onLongClick;
        int width = this.width;
        int height = this.height;
        // rowIndex is read straight from the field instead of through a local; the value passed is
        // the same captured one.
        return FgKitKt.callFgArtCard(title, subtitle, textStyle, weight, label, enabled, maxLines, selected, elevation, visible, contentDescription, placeholder, tag, checked, color, expanded, onClick, onLongClick, this.rowIndex, width, height, composer, changed);
    }
}
