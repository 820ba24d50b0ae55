/*
 * Selects, by an integer fixed at construction, one of thirty argument-less functions and returns
 * its result. No other state is captured, and invoke reads only kind and passes nothing to the
 * target.
 */
package dev.alvato.tv.ui.screens;

/** Capture-free argument-less callbacks; {@code kind} selects which one runs. */
public final class ArtistAlbumProducer implements H2.a_2 {
    /**
     * Selects the branch in invoke. Values 0 to 28 map to named cases, and every other value maps
     * to the default.
     */
    public final int kind;

    public ArtistAlbumProducer(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Case numbers do not follow the numbering in the target names: kind 3 runs noOpAlbum8 and
        // kind 9 runs noOpAlbum1. The function a kind selects must be looked up in this table, not
        // derived from a name.
        switch (kind) {
            case 0:
                return AboutScreenKt$AboutScreen$1$1$12$1.emptyFocusAction();
            case 1:
                return ArtistAlbumScreensKt$WholeTrackList$3$1$probe$1.emptyAction();
            case 2:
                return NowPlayingScreenKt$LyricsPanel$2.unitBlock();
            case 3:
                return ArtistAlbumScreensKt.noOpAlbum8();
            case 4:
                return ArtistAlbumScreensKt.noOpAlbum4();
            case 5:
                return ArtistAlbumScreensKt.noOpAlbum7();
            case 6:
                return ArtistAlbumScreensKt.noOpAlbum2();
            case 7:
                return ArtistAlbumScreensKt.noOpAlbum3();
            case 8:
                return ArtistAlbumScreensKt.noOpAlbum6();
            case 9:
                return ArtistAlbumScreensKt.noOpAlbum1();
            case 10:
                return ArtistAlbumScreensKt.noOpAlbum5();
            case 11:
                return ArtistAlbumScreensKt.noOpDetail4();
            case 12:
                return ArtistAlbumScreensKt.noOpDetail7();
            case 13:
                return ArtistAlbumScreensKt.noOpDetail5();
            case 14:
                return ArtistAlbumScreensKt.noOpDetail3();
            case 15:
                return ArtistAlbumScreensKt.noOpDetail8();
            case 16:
                return ArtistAlbumScreensKt.noOpDetail1();
            case 17:
                return ArtistAlbumScreensKt.noOpDetail6();
            case 18:
                return ArtistAlbumScreensKt.noOpDetail2();
            case 19:
                return ArtistAlbumScreensKt.noOpArtist7();
            case 20:
                return ArtistAlbumScreensKt.noOpArtist1();
            case 21:
                return ArtistAlbumScreensKt.noOpArtist4();
            case 22:
                return ArtistAlbumScreensKt.noOpArtist6();
            case 23:
                return ArtistAlbumScreensKt.noOpArtist3();
            case 24:
                return ArtistAlbumScreensKt.noOpArtist5();
            case 25:
                return ArtistAlbumScreensKt.noOpArtist2();
            case 26:
                return ArtistAlbumScreensKt.noOpArtist8();
            case 27:
                return DetailScreenKt.ignoreActionTwo();
            case 28:
                return DetailScreenKt.ignoreActionFive();
            // Reached for kind 29 and for any value outside 0 to 28, such as -1. A kind outside
            // the table therefore runs DetailScreenKt.ignoreActionFour rather than failing.
            default:
                return DetailScreenKt.ignoreActionFour();
        }
    }
}
