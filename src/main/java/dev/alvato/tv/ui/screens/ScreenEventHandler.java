/*
 * Pairs one captured Q.i0_2 holder with a single call-time argument and forwards both to one of
 * eleven functions chosen by kind. The argument's expected type varies by branch. Kind 0 takes a
 * String, kinds 2 and 7 a Boolean, kind 9 a Q.L_2 and kind 4 an M0.A_2; every other branch takes a
 * j0.D_2.
 */
package dev.alvato.tv.ui.screens;

/** Single-argument callbacks bound to one state holder; {@code kind} selects which one runs. */
public final class ScreenEventHandler implements H2.c_2 {
    public final Q.i0_2 state;
    public final int kind;

    public ScreenEventHandler(Q.i0_2 state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                return SearchScreenKt$SearchScreen$6$12$4$2$1.onTextChanged(state, (String) obj);
            case 1:
                return LibraryScreenKt.setFocusedFlag(state, (j0.D_2) obj);
            case 2: {
                // Unboxing means a null argument throws NullPointerException; Boolean.TRUE arrives
                // as true.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                return MusicScreenKt.trackRowToggle(state, booleanValue);
            }
            case 3:
                return NowPlayingScreenKt.onPlayFocusChanged(state, (j0.D_2) obj);
            case 4:
                return NowPlayingScreenKt.setAmbientSemantics(state, (M0.A_2) obj);
            case 5:
                return NowPlayingScreenKt.onFocusStateChanged(state, (j0.D_2) obj);
            case 6:
                return PlayerOverlayKt.updateFocusedFromInteraction(state, (j0.D_2) obj);
            case 7: {
                boolean booleanValue = ((Boolean) obj).booleanValue();
                return PlayerOverlayKt.setScrubHot(state, booleanValue);
            }
            case 8:
                return SearchScreenKt.setVoiceFlagOnFocus(state, (j0.D_2) obj);
            case 9:
                return SearchScreenKt.createFocusDisposable(state, (Q.L_2) obj);
            // Kind 10 and any value outside 0 to 9 land here.
            default:
                return SearchScreenKt.clearFlagOnFocusLost(state, (j0.D_2) obj);
        }
    }
}
