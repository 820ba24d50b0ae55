package dev.alvato.tv.ui.screens;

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

    private static final B2.a_2 $ENTRIES = Y1.b_2.t(values());

    public static B2.a_2 getEntries() {
        return $ENTRIES;
    }

    /** Whether this panel is opened from the settings panel. */
    public final boolean getFromSettings() {
        // Tracks, Subs, Audio and Chapters return false, and so does None.
        return this == Settings || this == Quality || this == Speed || this == Sleep;
    }
}
