/*
 * Routes a picked string value, together with the captured no-argument and one-argument callbacks,
 * to one of five pick handlers chosen by kind.
 */
package dev.alvato.tv.ui.screens;

/**
 * String-argument action of the player overlay; {@code kind} selects the handler it calls.
 */
public final class PlayerActionLambda implements H2.c_2 {
    public final H2.a_2 onAction;
    public final H2.c_2 onValue;
    public final int kind;

    public PlayerActionLambda(H2.a_2 onAction, H2.c_2 onValue, int kind) {
        this.kind = kind;
        this.onAction = onAction;
        this.onValue = onValue;
    }

    @Override
    public final Object invoke(Object p1) {
        // The cast happens before the switch, so a non-String argument throws for every kind,
        // while null passes through to the handler.
        String value = (String) p1;
        // Kinds 0 to 3 select the option, subtitle, string and float handlers; every other value
        // goes to onPickIntegerId.
        switch (this.kind) {
            case 0:
                return PlayerOverlayKt$PlayerOverlay$22$13.onPickOptionId(this.onAction, this.onValue, value);
            case 1:
                return PlayerOverlayKt$PlayerOverlay$22$13.onPickSubtitleId(this.onAction, this.onValue, value);
            case 2:
                return PlayerOverlayKt$PlayerOverlay$22$13.onPickStringId(this.onAction, this.onValue, value);
            case 3:
                return PlayerOverlayKt$PlayerOverlay$22$13.onPickFloatId(this.onAction, this.onValue, value);
            default:
                return PlayerOverlayKt$PlayerOverlay$22$13.onPickIntegerId(this.onAction, this.onValue, value);
        }
    }
}
