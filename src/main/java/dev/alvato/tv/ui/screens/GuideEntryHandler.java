package dev.alvato.tv.ui.screens;

import kotlin.jvm.functions.Function1;

// Places a row with the captured scope for the guide pane or the whole track list, chosen by kind
public final class GuideEntryHandler implements Function1 {

    public final C0.g0_2 target;
    public final int kind;

    public GuideEntryHandler(C0.g0_2 region, int kind) {
        this.kind = kind;
        this.target = region;
    }

    @Override
    public final Object invoke(Object arg1) {
        // Kind 0 places a guide-pane row; any other kind lays out a whole-track row. Both need a
        // C0.f0_2 argument.
        switch (this.kind) {
            case 0:
                return LiveScreenKt$GuidePane$5.placeRow(this.target, (C0.f0_2) arg1);
            default:
                return ArtistAlbumScreensKt.layoutWholeTrackRow(this.target, (C0.f0_2) arg1);
        }
    }
}
