/*
 * Forwards an index captured at construction, two untyped captured values and one call-time
 * argument to one of two functions. For kind 0 the captured values are a search section and the
 * view model. For any other kind they are read as a j0.y_2 and a List, so an instance works only
 * with the kind it was built for.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.AppViewModel;
import dev.alvato.tv.ui.SearchSections;

import j0.r_2;

import java.util.List;

/** Single-argument callbacks over an index and two captured values; {@code kind} selects which one runs. */
public final class SearchResultHandler implements H2.c_2 {
    public final int kind;
    public final Object section;
    public final Object model;
    public final int index;

    public SearchResultHandler(int index, int kind, Object section, Object model) {
        this.kind = kind;
        this.index = index;
        this.section = section;
        this.model = model;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                j0.D_2 interactionEvent = (j0.D_2) obj;
                return SearchScreenKt$SearchScreen$6$12$4$3$3$1$1$1$1$2$1.onResultFocusChanged(index, (SearchSections.Section) section, (AppViewModel) model, interactionEvent);
            default:
                r_2 pointerEvent = (r_2) obj;
                return SettingsScreenKt.setFocusProperties(index, (j0.y_2) section, (List) model, pointerEvent);
        }
    }
}
