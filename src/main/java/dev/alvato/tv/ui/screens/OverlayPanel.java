package dev.alvato.tv.ui.screens;

/**
 * Nine panel values, None among them. getEntries returns a list built once from values(), and
 * getFromSettings splits the values into two groups.
 */
enum OverlayPanel {
    None,
    Tracks,
    Settings,
    Subs,
    Audio,
    Quality,
    Speed,
    Sleep,
    Chapters;

    private static final kotlin.enums.EnumEntries<OverlayPanel> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<OverlayPanel> getEntries() {
        return $ENTRIES;
    }

    /** Whether this panel is opened from the settings panel. */
    public final boolean getFromSettings() {
        // True for exactly four values; None, Tracks, Subs, Audio and Chapters give false.
        return this == Settings || this == Quality || this == Speed || this == Sleep;
    }
}
