package dev.alvato.tv.ui.screens;

import android.content.Context;

/** Argument-less callbacks over a scope and a context; {@code kind} selects which one runs. */
public final class SettingsProducer implements H2.a_2 {
    public final S2.B_2 store;
    public final Context context;
    public final int kind;

    public SettingsProducer(S2.B_2 store, Context context, int kind) {
        this.kind = kind;
        this.store = store;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        // Kind 0 runs launchUpdateCheck. Every other kind runs launchWithContext, with the same
        // store and context.
        switch (kind) {
            case 0:
                return AboutScreenKt$AboutScreen$1$1$12$1.launchUpdateCheck(store, context);
            default:
                return SettingsScreenKt.launchWithContext(store, context);
        }
    }
}
