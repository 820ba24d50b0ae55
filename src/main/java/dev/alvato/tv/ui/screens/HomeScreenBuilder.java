/*
 * Captures a PlexItem, a p_2 and two int sizes. When invoked with two arguments, it passes them to
 * HomeScreenKt together with the first argument cast to o_2 and the second unboxed to an int. Kind
 * 0 selects recomposeHomeCard and every other kind selects recomposeHomeTile. Both receive the
 * same argument list, so one class serves both call sites.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.data.PlexItem;

import H2.e_2;

import Q.o_2;

import e0.p_2;

public final class HomeScreenBuilder implements e_2 {
    public final int kind;
    public final PlexItem item;
    public final p_2 style;
    public final int width;
    public final int height;

    /**
     * kind is the last parameter but is stored first; it only picks the branch in invoke.
     */
    public HomeScreenBuilder(PlexItem item, p_2 style, int width, int height, int kind) {
        this.kind = kind;
        this.item = item;
        this.style = style;
        this.width = width;
        this.height = height;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (kind) {
            case 0: {
                o_2 composer = (o_2) composerArg;
                int changed = (Integer) changedArg;
                PlexItem item = this.item;
                p_2 style = this.style;
                int width = this.width;
                int height = this.height;
                return HomeScreenKt.recomposeHomeCard(item, style, width, height, composer, changed);
            }
            default: {
                o_2 composer = (o_2) composerArg;
                int changed = (Integer) changedArg;
                PlexItem item = this.item;
                p_2 style = this.style;
                int width = this.width;
                int height = this.height;
                return HomeScreenKt.recomposeHomeTile(item, style, width, height, composer, changed);
            }
        }
    }
}
