/*
 * Opens one of three overlay panels using the captured overlay state, callback and Q.i0_2 value.
 * invoke takes no argument and returns whatever the open function returns.
 */
package dev.alvato.tv.ui.screens;

/**
 * No-argument action of the player overlay; {@code kind} selects the panel it opens.
 */
public final class PlayerActionThunk implements H2.a_2 {
    public final int kind;
    public final PlayerOverlayState state;
    public final H2.a_2 onAction;
    public final Q.i0_2 value;

    public PlayerActionThunk(PlayerOverlayState state, H2.a_2 onAction,
                             Q.i0_2 value, int kind) {
        this.kind = kind;
        this.state = state;
        this.onAction = onAction;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        // Kind 0 opens quality and kind 1 opens subtitles; any other kind, negatives included,
        // opens the audio panel.
        switch (this.kind) {
            case 0:
                return PlayerOverlayKt$PlayerOverlay$22$13.openQualityPanel(this.state, this.onAction, this.value);
            case 1:
                return PlayerOverlayKt$PlayerOverlay$22$13.openSubtitlePanel(this.state, this.onAction, this.value);
            default:
                return PlayerOverlayKt$PlayerOverlay$22$13.openAudioPanel(this.state, this.onAction, this.value);
        }
    }
}
