/*
 * Captures a callback, a PlexSection and two actions. On invoke it passes all four in the same
 * order to openShowSection when kind is 0, or to openMovieSection otherwise, and returns the
 * result.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.data.PlexSection;

/** Top bar section callbacks; {@code kind} selects which one runs. */
public final class TopBarProducer implements H2.a_2 {
    public final H2.c_2 source;
    public final PlexSection section;
    public final H2.a_2 first;
    public final H2.a_2 second;
    public final int kind;

    /**
     * Kind comes last here and is not checked, so every value other than 0 selects
     * openMovieSection.
     */
    public TopBarProducer(H2.c_2 source, PlexSection section, H2.a_2 first, H2.a_2 second, int kind) {
        this.kind = kind;
        this.source = source;
        this.section = section;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return HomeScreenKt$TopBar$6.openShowSection(source, section, first, second);
            default:
                return HomeScreenKt$TopBar$6.openMovieSection(source, section, first, second);
        }
    }
}
