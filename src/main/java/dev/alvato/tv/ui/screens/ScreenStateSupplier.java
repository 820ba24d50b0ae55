package dev.alvato.tv.ui.screens;

/** A state-holder {@code () -> Unit}. Kind 0 toggles a home-row flag; kind 1 selects a live tab; any other kind
 * invokes an option callback with the name.
 */
public final class ScreenStateSupplier implements H2.a_2 {
    public final int kind;
    public final H2.c_2 consumer;
    public final String name;

    public ScreenStateSupplier(H2.c_2 consumer, String name, int kind) {
        this.kind = kind;
        this.consumer = consumer;
        this.name = name;
    }

    @Override
    public final Object invoke() {
        // Java matches cases by value, not by position. Kind 0 still reaches toggleHomeRow even
        // though default is listed before it.
        switch (kind) {
            case 1: return LiveScreenKt.selectLiveTab(consumer, name);
            default: return PlayerOverlayKt.invokeOptionCallback(consumer, name);
            case 0: return SettingsScreenKt$SettingsScreen$39$1$1$1.toggleHomeRow(consumer, name);
        }
    }
}
