/*
 * Covers three pure helpers. Friendly turns raw error text and exceptions into sentences for the
 * user. JumpIndex builds and walks an A–Z jump bar from titles and letter counts. SubtitleSelect
 * matches subtitle streams to the player's text tracks and picks the starting choice. Each
 * assertion feeds in a small literal input and checks the exact output.
 */
package dev.alvato.tv.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DataRulesTest {
    @Test
    fun friendlyTurnsInternalErrorsIntoSentences() {
        // An HTTP 401 maps to the sign-in sentence, an HTML page with 503 to the server-problem
        // sentence, and a connection failure to the unreachable one. Other text loses its markup
        // and extra spaces, and a null exception gives the fallback.
        assertEquals("Plex didn't accept this sign-in. Try signing in again.", Friendly.text("HTTP 401 /library/sections"))
        assertEquals("Your Plex server had a problem. Try again in a moment.", Friendly.text("<html><h1>503</h1></html>"))
        assertEquals("Couldn't reach your Plex server.", Friendly.message(java.net.ConnectException("failed to connect to /10.0.0.2")))
        assertEquals("Pick a library first.", Friendly.text(" Pick a <b>library</b>  first."))
        assertEquals("fallback", Friendly.message(null, "fallback"))
    }

    @Test
    fun jumpIndexLettersAndOffsets() {
        // A leading digit goes under #, a leading "The" is skipped, and letters are upper-cased.
        assertEquals(listOf("#", "A", "B"), listOf("12 Monkeys", "The Avengers", "b-side").map(JumpIndex::letterOf))
        // normalise folds digit buckets into # (2+1=3), upper-cases letters and keeps zero counts.
        // offsetOf sums the counts before a letter, so C starts at 3+3+0=6, and a letter with no
        // items gives null.
        val counts = JumpIndex.normalise(listOf("#" to 2, "1" to 1, "a" to 3, "B" to 0, "C" to 4))
        assertEquals(listOf("#" to 3, "A" to 3, "B" to 0, "C" to 4), counts)
        assertEquals(6, JumpIndex.offsetOf(counts, "C"))
        assertNull(JumpIndex.offsetOf(counts, "B"))
        assertEquals(3, JumpIndex.step(setOf("C"), 1, +1))
        // Searching within radius 1 of the rough index 0 lands on the first title under B, at
        // index 1.
        assertEquals(1, JumpIndex.refine(listOf("Alpha", "Beta", "Charlie"), 0, "B", radius = 1))
    }

    @Test
    fun subtitleSelectionMatchesThePlayersTracks() {
        val en = StreamTrack("11", 3, codec = "srt", languageTag = "en", index = 2)
        val de = StreamTrack("12", 3, codec = "subrip", languageCode = "ger", index = 3)
        val pgs = StreamTrack("13", 3, codec = "pgs", languageTag = "fr", index = 4)
        val sidecar = StreamTrack("14", 3, codec = "srt", languageTag = "es", key = "/library/streams/14")
        val tracks = listOf(PlayerTextTrack(0, 0, "3", "en", null), PlayerTextTrack(0, 1, "9", "de", null))
        // The en srt track matches the player's first text track, while the pgs track gets no
        // match. The three-letter code ger maps to de, and a track with its own key is not
        // switched inside the player.
        assertEquals(tracks[0], SubtitleSelect.match(listOf(en, de), en, tracks))
        assertEquals("de", SubtitleSelect.plexLang(de))
        assertNull(SubtitleSelect.match(listOf(en, pgs), pgs, tracks))
        assertEquals(false, SubtitleSelect.switchInPlayer(sidecar))
        // A remembered id that is no longer among the streams gives OFF. With none remembered, the
        // stream flagged selected is used.
        assertEquals(SubtitleSelect.OFF, SubtitleSelect.initialId("stale", listOf(en, de)))
        assertEquals("12", SubtitleSelect.initialId(null, listOf(en, de.copy(selected = true))))
    }
}
