/*
 * Checks TvSafe's safe-area insets in dp for given screen sizes and areas, and how areas cycle,
 * parse from saved names and are labelled.
 */
package dev.alvato.tv.ui

import org.junit.Assert.assertEquals
import org.junit.Test

class TvSafeTest {
    @Test
    fun insetsAreAShareOfTheScreenWithAMinimumPerArea() {
        assertEquals(64, TvSafe.horizontalDp(960, ScreenArea.STANDARD))
        assertEquals(115, TvSafe.horizontalDp(1920, ScreenArea.STANDARD))
        assertEquals(40, TvSafe.horizontalDp(640, ScreenArea.COMPACT))
        assertEquals(153, TvSafe.horizontalDp(1920, ScreenArea.WIDE))
        assertEquals(40, TvSafe.verticalDp(540, ScreenArea.STANDARD))
        assertEquals(28, TvSafe.verticalDp(540, ScreenArea.COMPACT))
        assertEquals(81, TvSafe.verticalDp(1080, ScreenArea.WIDE))
    }

    @Test
    fun areasCycleAndParseFromTheSavedName() {
        assertEquals(ScreenArea.WIDE, TvSafe.next(ScreenArea.STANDARD))
        assertEquals(ScreenArea.COMPACT, TvSafe.next(ScreenArea.WIDE))
        assertEquals(ScreenArea.COMPACT, TvSafe.fromName("compact"))
        // Only the lowercase saved name parses: "Wide", the label, falls back to STANDARD just as
        // null does.
        assertEquals(ScreenArea.STANDARD, TvSafe.fromName("Wide"))
        assertEquals(ScreenArea.STANDARD, TvSafe.fromName(null))
        assertEquals("Wide", TvSafe.label(ScreenArea.WIDE))
    }
}
