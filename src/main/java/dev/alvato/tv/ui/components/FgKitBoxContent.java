/*
 * Holds fourteen values captured at construction and, when invoked with two arguments, forwards
 * them all unchanged to FgKitKt.callFgFocusable. It adds the first argument cast to o_2 and the
 * second unboxed to an int. The object keeps no other state and every field is final, so each
 * invoke passes the same captured values and only the two invoke arguments vary from call to call.
 */
package dev.alvato.tv.ui.components;

import H2.a_2;
import H2.c_2;
import H2.e_2;
import H2.f_2;

import Q.o_2;

import e0.p_2;

import j0.y_2;

public final class FgKitBoxContent implements e_2 {
    public final a_2 leading;
    public final p_2 textStyle;
    public final float spacing;
    public final float padding;
    public final long startTime;
    public final long endTime;
    public final y_2 color;
    public final boolean selected;
    public final c_2 onSelect;
    public final a_2 onDismiss;
    public final f_2 shape;
    public final int count;
    public final int index;
    public final int size;

    /**
     * Assigns each parameter to the field of the same name; no value is checked, so nulls are
     * stored as given.
     */
    public FgKitBoxContent(a_2 leading, p_2 textStyle, float spacing, float padding, long startTime, long endTime, y_2 color, boolean selected, c_2 onSelect, a_2 onDismiss, f_2 shape, int count, int index, int size) {
        this.leading = leading;
        this.textStyle = textStyle;
        this.spacing = spacing;
        this.padding = padding;
        this.startTime = startTime;
        this.endTime = endTime;
        this.color = color;
        this.selected = selected;
        this.onSelect = onSelect;
        this.onDismiss = onDismiss;
        this.shape = shape;
        this.count = count;
        this.index = index;
        this.size = size;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        o_2 composer = (o_2) composerArg;
        // Unboxing throws NullPointerException when changedArg is null and ClassCastException when
        // it is not an Integer, before any field is read.
        int changed = (Integer) changedArg;
        a_2 leading = this.leading;
        p_2 textStyle = this.textStyle;
        float spacing = this.spacing;
        float padding = this.padding;
        long startTime = this.startTime;
        long endTime = this.endTime;
        y_2 color = this.color;
        boolean selected = this.selected;
        c_2 onSelect = this.onSelect;
        a_2 onDismiss = this.onDismiss;
        f_2 shape = this.shape;
        int count = this.count;
        int index = this.index;
        int size = this.size;
        return FgKitKt.callFgFocusable(leading, textStyle, spacing, padding, startTime, endTime, color, selected, onSelect, onDismiss, shape, count, index, size, composer, changed);
    }
}
