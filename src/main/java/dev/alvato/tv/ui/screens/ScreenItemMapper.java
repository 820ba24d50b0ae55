/*
 * Routes a single argument with no captured state: kind alone, fixed at construction, decides
 * which of thirty static screen functions receives it, and invoke returns that function's result.
 * Two instances with equal kind therefore behave the same.
 */
package dev.alvato.tv.ui.screens;

import dev.alvato.tv.data.PlexItem;
import dev.alvato.tv.data.PlexSection;
import dev.alvato.tv.live.LiveChannel;

import kotlin.jvm.functions.Function1;

import l0.x_2;

// Forwards its argument to the screen function chosen by kind
public final class ScreenItemMapper implements Function1 {

    /**
     * Selects both the target and the type the argument is cast to; the cast happens only in
     * invoke, so a mismatch throws ClassCastException on the call, not here.
     */
    public final int kind;

    public ScreenItemMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg1) {
        switch (this.kind) {
            // PlexItem is expected for kinds 0, 4 and 24; M0.A_2 for 1, 10, 13, 15, 16 and 27;
            // n.n_2 for 25 and 28.
            case 0:
                return ArtistAlbumScreensKt$ArtistAlbumDetail$10$1$1$1.itemKey((PlexItem) arg1);
            case 1:
                return ArtistAlbumScreensKt$WholeTrackList$3$1$probe$1.configureProbe((M0.A_2) arg1);
            case 2:
                return CustomizeScreenKt$CustomizeScreen$2$1$1.sectionKey((PlexSection) arg1);
            case 3:
                return CustomizeScreenKt$CustomizeScreen$2$1$2.rowKey((String) arg1);
            case 4:
                return DetailScreenKt$DetailScreen$27$1$1$2.itemKey((PlexItem) arg1);
            // Kinds 5, 6, 7, 11, 12, 17 to 23 and the default all take a Long.
            case 5:
                return HomeScreenKt$CwContextMenu$1$1.onFrame((Long) arg1);
            case 6:
                return HomeScreenKt$CwContextMenu$1$1.onLaterFrame((Long) arg1);
            case 7:
                return HomeScreenKt$HomeScreen$22$1.onFrame((Long) arg1);
            // Kinds 8 and 9 reach the same enclosing class but cast to different types, l0.x_2
            // then n0.c_2.
            case 8:
                return HomeScreenKt$HomeScreen$24$1$2$1.onBackgroundLayer((x_2) arg1);
            case 9:
                return HomeScreenKt$HomeScreen$24$1$2$1.onBackgroundDraw((n0.c_2) arg1);
            case 10:
                return HomeScreenKt$TopBar$6.configureTopBar((M0.A_2) arg1);
            // In this pair onLaterFrame is kind 11 and onFrame kind 12, the reverse of kinds 5 and
            // 6 for CwContextMenu.
            case 11:
                return HomeScreenKt$UpdateAvailablePrompt$1$1.onLaterFrame((Long) arg1);
            case 12:
                return HomeScreenKt$UpdateAvailablePrompt$1$1.onFrame((Long) arg1);
            case 13:
                return LiveScreenKt$GuidePane$5$1$1$probe$1.configureProbe((M0.A_2) arg1);
            // Kind 14 alone takes a LiveChannel, kind 2 a PlexSection, kind 3 a String and kind 26
            // a Boolean.
            case 14:
                return LiveScreenKt$GuidePane$5$1$1$probe$1.channelKey((LiveChannel) arg1);
            case 15:
                return NowPlayingScreenKt$MiniNowPlayingPill$2.configurePillContainer((M0.A_2) arg1);
            case 16:
                return NowPlayingScreenKt$MiniNowPlayingPill$2.configurePill((M0.A_2) arg1);
            case 17:
                return NowPlayingScreenKt$NowPlayingScreen$4$1.onFrame((Long) arg1);
            case 18:
                return NowPlayingScreenKt$NowPlayingScreen$5$1.onFrame((Long) arg1);
            case 19:
                return NowPlayingScreenKt$NowPlayingScreen$7$1.onFrame((Long) arg1);
            case 20:
                return NowPlayingScreenKt$NowPlayingScreen$9$1.onFrame((Long) arg1);
            case 21:
                return NowPlayingScreenKt$UpNextPanel$1$1.onFrame((Long) arg1);
            case 22:
                return PlayerOverlayKt$PlayerOverlay$22$6$1.onFrame((Long) arg1);
            case 23:
                return PlayerOverlayKt$PlayerOverlay$22$7$1.onFrame((Long) arg1);
            case 24:
                return ArtistAlbumScreensKt.itemIdOf((PlexItem) arg1);
            case 25:
                return HomeScreenKt.heroTransitionSpec((n.n_2) arg1);
            case 26:
                return HomeScreenKt.onFocusChanged((Boolean) arg1);
            case 27:
                return HomeScreenKt.configureHomeItem((M0.A_2) arg1);
            case 28:
                return HomeScreenKt.backgroundTransitionSpec((n.n_2) arg1);
            // Kind 29 and every out-of-range value call HomeScreenKt.onFrame, which is not the
            // same as the nested onFrame handlers above.
            default:
                return HomeScreenKt.onFrame((Long) arg1);
        }
    }
}
