/*
 * Holds a fixed bundle of UI state, callbacks, flags, strings and int values, all set once by the
 * constructor, and replays them on each two-argument invoke. The kind field picks which of two
 * static DetailScreenKt methods receives the bundle. The two invoke arguments are cast and
 * appended last. No field is checked or changed after construction.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.UiState;

/** Two-argument content callback that forwards its captured state to a detail screen composable chosen by {@code kind}. */
public final class DetailContentLambda implements H2.e_2 {
    /**
     * Used only to choose the target in invoke: 0 picks j and every other value picks t.
     */
    public final int kind;
    public final UiState uiState;
    public final H2.a_2 headerContent;
    public final H2.c_2 onSelect;
    public final H2.c_2 onLongPress;
    public final H2.a_2 footerContent;
    public final H2.g_2 gridSpec;
    public final boolean isLoading;
    public final String title;
    public final int columns;
    public final H2.a_2 primaryAction;
    public final H2.a_2 secondaryAction;
    public final H2.a_2 tertiaryAction;
    public final H2.a_2 quaternaryAction;
    public final H2.a_2 leadingContent;
    public final H2.a_2 trailingContent;
    public final H2.a_2 emptyContent;
    public final H2.a_2 errorContent;
    public final H2.a_2 loadingContent;
    public final H2.a_2 overlayContent;
    public final H2.c_2 onRefresh;
    public final boolean showHeader;
    public final String subtitle;
    public final int firstIndex;
    public final int secondIndex;
    public final int thirdIndex;
    public final int fourthIndex;

    /**
     * kind is taken last but stored first, and neither target receives it. Every other argument is
     * stored as given, with no null checks, and later passed in this same order.
     */
    public DetailContentLambda(UiState uiState, H2.a_2 headerContent, H2.c_2 onSelect, H2.c_2 onLongPress, H2.a_2 footerContent, H2.g_2 gridSpec, boolean isLoading, String title, int columns, H2.a_2 primaryAction, H2.a_2 secondaryAction, H2.a_2 tertiaryAction, H2.a_2 quaternaryAction, H2.a_2 leadingContent, H2.a_2 trailingContent, H2.a_2 emptyContent, H2.a_2 errorContent, H2.a_2 loadingContent, H2.a_2 overlayContent, H2.c_2 onRefresh, boolean showHeader, String subtitle, int firstIndex, int secondIndex, int thirdIndex, int fourthIndex, int kind) { this.kind = kind; this.uiState = uiState; this.headerContent = headerContent; this.onSelect = onSelect; this.onLongPress = onLongPress; this.footerContent = footerContent; this.gridSpec = gridSpec; this.isLoading = isLoading; this.title = title; this.columns = columns; this.primaryAction = primaryAction; this.secondaryAction = secondaryAction; this.tertiaryAction = tertiaryAction; this.quaternaryAction = quaternaryAction; this.leadingContent = leadingContent; this.trailingContent = trailingContent; this.emptyContent = emptyContent; this.errorContent = errorContent; this.loadingContent = loadingContent; this.overlayContent = overlayContent; this.onRefresh = onRefresh; this.showHeader = showHeader; this.subtitle = subtitle; this.firstIndex = firstIndex; this.secondIndex = secondIndex; this.thirdIndex = thirdIndex; this.fourthIndex = fourthIndex; }

    /**
     * Each call rereads the stored fields, so repeated invokes pass identical captured values
     * while only a and b may differ from call to call.
     */
    @Override
    public final Object invoke(Object a, Object b) {
        switch (this.kind) {
            // The casts throw ClassCastException if a is not a Q.o_2 or b is not an Integer; a
            // null value passes either cast unchanged.
            case 0: return DetailScreenKt.j(uiState, headerContent, onSelect, onLongPress, footerContent, gridSpec, isLoading, title, columns, primaryAction, secondaryAction, tertiaryAction, quaternaryAction, leadingContent, trailingContent, emptyContent, errorContent, loadingContent, overlayContent, onRefresh, showHeader, subtitle, firstIndex, secondIndex, thirdIndex, fourthIndex, (Q.o_2) a, (Integer) b);
            // Reached for any kind other than 0, such as 1 or -3, with the same argument list as
            // the branch above.
            default: return DetailScreenKt.t(uiState, headerContent, onSelect, onLongPress, footerContent, gridSpec, isLoading, title, columns, primaryAction, secondaryAction, tertiaryAction, quaternaryAction, leadingContent, trailingContent, emptyContent, errorContent, loadingContent, overlayContent, onRefresh, showHeader, subtitle, firstIndex, secondIndex, thirdIndex, fourthIndex, (Q.o_2) a, (Integer) b);
        }
    }
}
