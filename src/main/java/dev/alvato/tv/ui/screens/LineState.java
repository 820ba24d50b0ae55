package dev.alvato.tv.ui.screens;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Three ordered line positions: Past, Current and Future. getEntries returns one list built once
 * from values() when the class loads.
 */
enum LineState {
    Past,
    Current,
    Future;
    private static final EnumEntries<LineState> $ENTRIES;

    static {
        $ENTRIES = EnumEntriesKt.enumEntries(values());
    }

    public static EnumEntries<LineState> getEntries() {
        return $ENTRIES;
    }
}
