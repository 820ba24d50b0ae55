package dev.alvato.tv.ui.screens;

enum LineState {
    Past,
    Current,
    Future;
    private static final B2.a_2 $ENTRIES;

    static {
        // This is stored once in a static field, so getEntries returns the same instance on every
        // call.
        $ENTRIES = Y1.b_2.t(values());
    }

    public static B2.a_2 getEntries() {
        return $ENTRIES;
    }
}
