/*
 * Wraps one captured single-argument callback and, on invoke, hands it to one of ten functions
 * chosen by kind, returning that function's result. The callback is passed unchanged. Kinds 0 to 8
 * each pick one target, and every other value runs nowPlayingAction.
 */
package dev.alvato.tv.ui.screens;

/** Argument-less callbacks wrapping one captured callback; {@code kind} selects which one runs. */
public final class ScreenStateProducer implements H2.a_2 {
    public final int kind;
    public final H2.c_2 callback;

    /**
     * No null check is made; a null callback is stored and passed to the target when invoke runs.
     */
    public ScreenStateProducer(H2.c_2 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return HomeScreenKt$HomeScreen$24$1$2$1$3$1$2.invokeCallback(callback);
            case 1:
                return SettingsScreenKt$SettingsScreen$39$1$1$3.invokeCallback(callback);
            case 2:
                return SettingsScreenKt$SettingsScreen$39$1$1$4.invokeCallback(callback);
            case 3:
                return HomeScreenKt.wrapHomeScreenAction(callback);
            case 4:
                return HomeScreenKt.onHomeSectionClick(callback);
            case 5:
                return HomeScreenKt.openReport(callback);
            case 6:
                return HomeScreenKt.focusHomeSection(callback);
            case 7:
                return HomeScreenKt.onHomeItemClick(callback);
            case 8:
                return HomeScreenKt.onHomeSectionAction(callback);
            default:
                return MusicScreenKt.nowPlayingAction(callback);
        }
    }
}
