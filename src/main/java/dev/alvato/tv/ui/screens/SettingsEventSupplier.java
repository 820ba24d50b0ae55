package dev.alvato.tv.ui.screens;

/**
 * A {@code () -> Unit} that moves the named home row through the captured callback. Kind 0 moves it up; any other
 * kind moves it down.
 */
public final class SettingsEventSupplier implements H2.a_2 {
    public final int kind;
    public final H2.e_2 function;
    public final String name;

    /**
     * The kind is last. The name is passed unchanged to either move call, and nothing here checks
     * it for null or empty.
     */
    public SettingsEventSupplier(H2.e_2 function, String name, int kind) {
        this.kind = kind;
        this.function = function;
        this.name = name;
    }

    @Override
    public final Object invoke() {
        // Both branches use the same captured function and name; only the direction differs.
        switch (kind) {
            default: return SettingsScreenKt$SettingsScreen$39$1$1$1.moveHomeRowDown(function, name);
            case 0: return SettingsScreenKt$SettingsScreen$39$1$1$1.moveHomeRowUp(function, name);
        }
    }
}
