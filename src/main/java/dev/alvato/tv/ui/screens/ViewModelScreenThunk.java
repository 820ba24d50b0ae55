/*
 * Pairs an AppViewModel with a selector. Each invoke, which takes no arguments, hands the view
 * model to one of thirty static methods and returns what that method gives back. Kind 0 goes to a
 * nested CustomizeScreenKt class, 1 to 10 go to AboutScreenKt, and 11 onward go to
 * ArtistAlbumScreensKt.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.AppViewModel;

/** Zero-argument callback that runs the view-model lambda selected by {@code kind}. */
public final class ViewModelScreenThunk implements H2.a_2 {
    /**
     * Final and unchecked, so any int is accepted and it fixes the target for the life of the
     * instance.
     */
    public final int kind;
    public final AppViewModel viewModel;

    /**
     * The view model is stored as given, and every invoke passes this same reference.
     */
    public ViewModelScreenThunk(AppViewModel viewModel, int kind) { this.kind = kind; this.viewModel = viewModel; }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            // Only kind 0 reaches CustomizeScreenKt$CustomizeScreen$2$1$2.g; no other kind uses
            // that class.
            case 0: return CustomizeScreenKt$CustomizeScreen$2$1$2.g(viewModel);
            case 1: return AboutScreenKt.i(viewModel);
            case 2: return AboutScreenKt.a(viewModel);
            case 3: return AboutScreenKt.b(viewModel);
            case 4: return AboutScreenKt.d(viewModel);
            case 5: return AboutScreenKt.k(viewModel);
            case 6: return AboutScreenKt.j(viewModel);
            case 7: return AboutScreenKt.c(viewModel);
            case 8: return AboutScreenKt.h(viewModel);
            case 9: return AboutScreenKt.f(viewModel);
            case 10: return AboutScreenKt.g(viewModel);
            case 11: return ArtistAlbumScreensKt.w(viewModel);
            case 12: return ArtistAlbumScreensKt.v(viewModel);
            case 13: return ArtistAlbumScreensKt.V(viewModel);
            case 14: return ArtistAlbumScreensKt.X(viewModel);
            case 15: return ArtistAlbumScreensKt.K(viewModel);
            case 16: return ArtistAlbumScreensKt.a(viewModel);
            case 17: return ArtistAlbumScreensKt.C(viewModel);
            case 18: return ArtistAlbumScreensKt.U(viewModel);
            case 19: return ArtistAlbumScreensKt.A(viewModel);
            case 20: return ArtistAlbumScreensKt.f(viewModel);
            case 21: return ArtistAlbumScreensKt.p(viewModel);
            case 22: return ArtistAlbumScreensKt.W(viewModel);
            case 23: return ArtistAlbumScreensKt.i0(viewModel);
            case 24: return ArtistAlbumScreensKt.J(viewModel);
            case 25: return ArtistAlbumScreensKt.a0(viewModel);
            case 26: return ArtistAlbumScreensKt.O(viewModel);
            case 27: return ArtistAlbumScreensKt.o(viewModel);
            case 28: return ArtistAlbumScreensKt.g0(viewModel);
            // The default serves kind 29 and any other value outside 0 to 28, so kind 50 calls G.
            default: return ArtistAlbumScreensKt.G(viewModel);
        }
    }
}
