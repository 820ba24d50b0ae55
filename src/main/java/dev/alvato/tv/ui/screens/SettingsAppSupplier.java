package dev.alvato.tv.ui.screens;

import dev.alvato.tv.AlvaToApp;

/**
 * A {@code () -> Unit} for the settings screen that runs an action with the captured state and app. The kind
 * selects which action to call.
 */
public final class SettingsAppSupplier implements H2.a_2 {
    public final int kind;
    public final S2.B_2 state;
    public final AlvaToApp app;

    /**
     * The kind is last. The state and app are stored as given and reach every branch unchanged.
     */
    public SettingsAppSupplier(S2.B_2 state, AlvaToApp app, int kind) {
        this.kind = kind;
        this.app = app;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Any kind other than 0 or 1 falls through to launchWithAppThree; there is no error for an
        // unexpected value.
        switch (kind) {
            case 0: {
                AlvaToApp app = this.app;
                return SettingsScreenKt.launchWithApp(state, app);
            }
            case 1: {
                AlvaToApp app = this.app;
                return SettingsScreenKt.launchWithAppTwo(state, app);
            }
            default: {
                AlvaToApp app = this.app;
                return SettingsScreenKt.launchWithAppThree(state, app);
            }
        }
    }
}
