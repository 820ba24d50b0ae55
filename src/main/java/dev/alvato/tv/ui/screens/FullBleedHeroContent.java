/*
 * Captures the expanded flag, elevation and shape. When invoked with a box-scope value, it
 * forwards all four to heroLayerContent and returns its result.
 */
package dev.alvato.tv.ui.screens;

import Q.r1_2;

import l0.x_2;

/** Content block of the full-bleed hero layer, run inside its box scope. */
public final class FullBleedHeroContent implements H2.c_2 {
    public final boolean expanded;
    public final float elevation;
    public final r1_2 shape;

    /**
     * The constructor takes shape before elevation, but invoke passes elevation before shape.
     */
    public FullBleedHeroContent(boolean expanded, r1_2 shape, float elevation) {
        this.expanded = expanded;
        this.elevation = elevation;
        this.shape = shape;
    }

    @Override
    public final Object invoke(Object obj) {
        x_2 boxScope = (x_2) obj;
        return HomeScreenKt$FullBleedHeroLayer$2$2.heroLayerContent(expanded, elevation, shape, boxScope);
    }
}
