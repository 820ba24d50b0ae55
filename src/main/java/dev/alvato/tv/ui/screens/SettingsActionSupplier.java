/*
 * Holds only a kind and maps it to one of fifteen no-argument SettingsScreenKt methods, returning
 * that method's result.
 */
package dev.alvato.tv.ui.screens;

/**
 * A {@code () -> Unit} for the settings screen. The kind selects which callback to call.
 */
public final class SettingsActionSupplier implements H2.a_2 {
    public final int kind;

    public SettingsActionSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // The mapping is not in name order: kind 0 calls doNothing7, kind 3 calls doNothing9, and
        // any kind outside 0 to 13 calls doNothing15. Renumbering a case changes what callers
        // built with that number run.
        switch (kind) {
            case 0: return SettingsScreenKt.doNothing7();
            case 1: return SettingsScreenKt.doNothing2();
            case 2: return SettingsScreenKt.doNothing4();
            case 3: return SettingsScreenKt.doNothing9();
            case 4: return SettingsScreenKt.doNothing14();
            case 5: return SettingsScreenKt.doNothing13();
            case 6: return SettingsScreenKt.doNothing6();
            case 7: return SettingsScreenKt.doNothing5();
            case 8: return SettingsScreenKt.doNothing12();
            case 9: return SettingsScreenKt.doNothing8();
            case 10: return SettingsScreenKt.doNothing11();
            case 11: return SettingsScreenKt.doNothing1();
            case 12: return SettingsScreenKt.doNothing3();
            case 13: return SettingsScreenKt.doNothing10();
            default: return SettingsScreenKt.doNothing15();
        }
    }
}
