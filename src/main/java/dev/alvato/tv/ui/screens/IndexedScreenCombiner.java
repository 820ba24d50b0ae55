/*
 * Re-enters one of twelve screen functions with the captured ui state, model and index plus the
 * two values supplied at call time. Each branch for kinds 0 to 10 casts the captured values to
 * UiState and AppViewModel. It then passes the index third, the first argument fourth and the
 * unboxed second argument fifth. The default branch reads the same two fields as a String and a
 * P0.N_2 instead, so what the fields hold depends on the kind the instance was built for.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.AppViewModel;
import dev.alvato.tv.UiState;

/** Screen restart blocks called with the composer and change flags; {@code kind} selects the screen. */
public final class IndexedScreenCombiner implements H2.e_2 {
    public final int kind;
    /**
     * Untyped so that the default kind can hold a String here while kinds 0 to 10 hold a UiState;
     * the constructor does no checking.
     */
    public final Object uiState;
    public final Object model;

    /**
     * Passed through unchanged as the third argument of every target; nothing else in this class
     * reads it.
     */
    public final int index;

    /**
     * Index comes first and kind second, so new IndexedScreenCombiner(3, 4, s, m) builds a kind-4
     * homeScreen call with index 3.
     */
    public IndexedScreenCombiner(int index, int kind, Object uiState, Object model) {
        this.kind = kind;
        this.uiState = uiState;
        this.model = model;
        this.index = index;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0: {
                Q.o_2 composer = (Q.o_2) obj;
                // The second argument is unboxed here, so a null Integer throws
                // NullPointerException before the screen function is entered.
                int intValue = ((Integer) obj2).intValue();
                AppViewModel appViewModel = (AppViewModel) model;
                int i = index;
                return ArtistAlbumScreensKt.recomposeAlbumScreen((UiState) uiState, appViewModel, i, composer, intValue);
            }
            case 1: {
                Q.o_2 composer = (Q.o_2) obj;
                int intValue = ((Integer) obj2).intValue();
                AppViewModel appViewModel = (AppViewModel) model;
                int i = index;
                return ArtistAlbumScreensKt.recomposeArtistScreen((UiState) uiState, appViewModel, i, composer, intValue);
            }
            case 2: {
                Q.o_2 composer = (Q.o_2) obj;
                int intValue = ((Integer) obj2).intValue();
                AppViewModel appViewModel = (AppViewModel) model;
                int i = index;
                return CustomizeScreenKt.CustomizeScreenRestart((UiState) uiState, appViewModel, i, composer, intValue);
            }
            case 3: {
                Q.o_2 composer = (Q.o_2) obj;
                int intValue = ((Integer) obj2).intValue();
                AppViewModel appViewModel = (AppViewModel) model;
                int i = index;
                return DetailScreenKt.renderDetailScreen((UiState) uiState, appViewModel, i, composer, intValue);
            }
            case 4: {
                Q.o_2 composer = (Q.o_2) obj;
                int intValue = ((Integer) obj2).intValue();
                AppViewModel appViewModel = (AppViewModel) model;
                int i = index;
                return HomeScreenKt.homeScreen((UiState) uiState, appViewModel, i, composer, intValue);
            }
            case 5: {
                Q.o_2 composer = (Q.o_2) obj;
                int intValue = ((Integer) obj2).intValue();
                AppViewModel appViewModel = (AppViewModel) model;
                int i = index;
                return LibraryScreenKt.replayLibraryScreen((UiState) uiState, appViewModel, i, composer, intValue);
            }
            case 6: {
                Q.o_2 composer = (Q.o_2) obj;
                int intValue = ((Integer) obj2).intValue();
                AppViewModel appViewModel = (AppViewModel) model;
                int i = index;
                return LiveScreenKt.renderLiveScreen((UiState) uiState, appViewModel, i, composer, intValue);
            }
            case 7: {
                Q.o_2 composer = (Q.o_2) obj;
                int intValue = ((Integer) obj2).intValue();
                AppViewModel appViewModel = (AppViewModel) model;
                int i = index;
                return MusicScreenKt.musicContentBlock((UiState) uiState, appViewModel, i, composer, intValue);
            }
            case 8: {
                Q.o_2 composer = (Q.o_2) obj;
                int intValue = ((Integer) obj2).intValue();
                AppViewModel appViewModel = (AppViewModel) model;
                int i = index;
                return ReportScreenKt.renderReportScreen((UiState) uiState, appViewModel, i, composer, intValue);
            }
            case 9: {
                Q.o_2 composer = (Q.o_2) obj;
                int intValue = ((Integer) obj2).intValue();
                AppViewModel appViewModel = (AppViewModel) model;
                int i = index;
                return SearchScreenKt.renderSearchScreen((UiState) uiState, appViewModel, i, composer, intValue);
            }
            case 10: {
                Q.o_2 composer = (Q.o_2) obj;
                int intValue = ((Integer) obj2).intValue();
                AppViewModel appViewModel = (AppViewModel) model;
                int i = index;
                return SettingsScreenKt.settingsScreenEntry((UiState) uiState, appViewModel, i, composer, intValue);
            }
            default: {
                Q.o_2 composer = (Q.o_2) obj;
                int intValue = ((Integer) obj2).intValue();
                // Only this branch treats model as a P0.N_2 and uiState as a String. An instance
                // built with a UiState and any kind outside 0 to 10 throws ClassCastException at
                // invoke.
                P0.N_2 colorScheme = (P0.N_2) model;
                int i = index;
                return NowPlayingScreenKt.recomposeLiveClock((String) uiState, colorScheme, i, composer, intValue);
            }
        }
    }
}
