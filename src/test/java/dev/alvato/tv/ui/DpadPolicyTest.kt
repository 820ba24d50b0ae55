/*
 * Checks DpadPolicy's pure focus rules: where Up, Down and Back lead among rows, search targets
 * and library levels, and which voice phrase is kept.
 */
package dev.alvato.tv.ui

import dev.alvato.tv.ui.DpadPolicy.LibraryBack
import dev.alvato.tv.ui.DpadPolicy.LibraryLevel
import dev.alvato.tv.ui.DpadPolicy.SearchTarget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DpadPolicyTest {
    @Test
    fun rowsAndLaddersStopAtTheirEnds() {
        assertEquals(1, DpadPolicy.verticalRow(0, 3, up = false))
        // From the last row, index 2 of 3, Down has nowhere to go.
        assertNull(DpadPolicy.verticalRow(2, 3, up = false))
        assertNull(DpadPolicy.verticalRow(0, 3, up = true))
        // An index past the end gives null even when going up.
        assertNull(DpadPolicy.verticalRow(5, 3, up = true))
        assertEquals(SearchTarget.Query, DpadPolicy.searchUp(SearchTarget.Keyboard))
        assertEquals(SearchTarget.Nav, DpadPolicy.searchUp(SearchTarget.Scope))
        assertNull(DpadPolicy.searchUp(SearchTarget.Nav))
        assertEquals(LibraryLevel.Grid, DpadPolicy.libraryDown(LibraryLevel.Filters))
        assertNull(DpadPolicy.libraryDown(LibraryLevel.Grid))
        assertEquals(LibraryLevel.Nav, DpadPolicy.libraryUp(LibraryLevel.Filters))
        assertNull(DpadPolicy.libraryUp(LibraryLevel.Nav))
    }

    @Test
    fun backUnwindsTheLibraryToHomeAndVoiceTakesTheFirstPhrase() {
        assertEquals(LibraryBack.ToFilters, DpadPolicy.libraryBack(LibraryLevel.Grid))
        assertEquals(LibraryBack.ToNav, DpadPolicy.libraryBack(LibraryLevel.Filters))
        assertEquals(LibraryBack.GoHome, DpadPolicy.libraryBack(LibraryLevel.Nav))
        // Blank entries are skipped, the first real phrase is trimmed, and any later phrases are
        // ignored.
        assertEquals("play movie", DpadPolicy.consumeVoiceResult(listOf(" ", " play movie ", "x")))
        assertNull(DpadPolicy.consumeVoiceResult(listOf("  ")))
        assertNull(DpadPolicy.consumeVoiceResult(null))
    }
}
