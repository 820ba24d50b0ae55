/*
 * Checks pure rules that the view model relies on. It covers when UpdateChecker runs an automatic
 * check, which version names follow the beta channel, and when an update prompt shows. It also
 * covers how WatchedToggle flips an item's watched state and writes the flipped copy into home
 * rows. Each call is a plain function on an object, so the test needs no Android setup and no
 * particular order of calls.
 */
package dev.alvato.tv

import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.update.UpdateChecker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the view model's update check and watched toggle rest on. */
class VmRulesTest {
    @Test
    fun updateCheckRules() {
        // The gap between the first two arguments is compared with an interval: a full day since a
        // last check at 0 passes, and one millisecond less does not.
        val day = 24 * 3_600_000L
        assertTrue(UpdateChecker.shouldAutoCheck(day, 0, beta = false, hasOffer = false, downloading = false))
        assertFalse(UpdateChecker.shouldAutoCheck(day - 1, 0, beta = false, hasOffer = false, downloading = false))
        // On the beta channel a quarter of that gap, six hours, is already enough.
        assertTrue(UpdateChecker.shouldAutoCheck(day / 4, 0, beta = true, hasOffer = false, downloading = false))
        // A pending offer or a running download blocks the check even after the full day.
        assertFalse(UpdateChecker.shouldAutoCheck(day, 0, beta = false, hasOffer = true, downloading = false))
        assertFalse(UpdateChecker.shouldAutoCheck(day, 0, beta = false, hasOffer = false, downloading = true))
        assertTrue(UpdateChecker.followsBetaChannel("1.0.4-Beta1"))
        assertFalse(UpdateChecker.followsBetaChannel("1.0.2"))
        // A null second argument lets a version prompt, a matching one does not, and an empty
        // version never prompts.
        assertTrue(UpdateChecker.shouldPrompt("1.0.3", null))
        assertFalse(UpdateChecker.shouldPrompt("1.0.3", "1.0.3"))
        assertFalse(UpdateChecker.shouldPrompt("", null))
    }

    @Test
    fun watchedToggleFlipsItemsAndShowsAndAppliesToHome() {
        // A partly played movie, at offset 120, is unwatched. Flipping it marks it watched and
        // resets the offset to 0, and flipping it again makes it unwatched.
        val movie = PlexItem("1", "movie", "M", viewOffset = 120.0)
        assertFalse(WatchedToggle.isWatched(movie))
        val seen = WatchedToggle.flipped(movie)
        assertTrue(WatchedToggle.isWatched(seen))
        assertEquals(0.0, seen.viewOffset, 0.0)
        assertFalse(WatchedToggle.isWatched(WatchedToggle.flipped(seen)))
        // For a show, watched means every leaf is viewed: 1 of 4 is unwatched, and flipping sets
        // viewedLeafCount to leafCount.
        val show = PlexItem("2", "show", "S", leafCount = 4, viewedLeafCount = 1)
        assertFalse(WatchedToggle.isWatched(show))
        assertEquals(4, WatchedToggle.flipped(show).viewedLeafCount)
        // The flipped copy takes the movie's place in the row, and the show stays as it was.
        val rows = listOf(HomeRow("Continue Watching", listOf(movie, show), false, cw = true))
        assertEquals(listOf(seen, show), WatchedToggle.applyToHome(rows, seen).single().items)
    }
}
