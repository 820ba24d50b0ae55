/*
 * Opens Detail through the whole app and checks what it shows and what it starts: player launches
 * with their extras, the watched toggle as read back from the server, and a show's seasons with
 * paged episodes. Each test opens an item through openItem with only an id and a type, so
 * everything displayed must come from the StandInRule server. Player starts are read from
 * Robolectric's record of started activities, so nothing actually plays.
 */
package dev.alvato.tv.ui

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.json.JSONObject
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.Dest
import dev.alvato.tv.StandInRule
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.player.PlayerActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Detail screen through AlvaToRoot and the view model against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class DetailScreenTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    @get:Rule(order = 2) val driver = AppDriver(standIn, compose)

    private fun open(id: String, type: String): AppViewModel {
        val vm = driver.start(signedIn = true)
        // The title is left empty, so the title that appears must come from loaded metadata.
        vm.openItem(PlexItem(id = id, type = type, title = ""))
        driver.await { vm.state.value.dest == Dest.Detail && vm.state.value.detail?.id == id }
        return vm
    }

    @Test
    fun movieShowsTitleAndSummaryAndResumeStartsThePlayer() {
        open("101", "movie")
        compose.onNodeWithText("A maintenance engineer on a silent station hears a signal nobody else can.").assertExists()
        compose.onNodeWithText("Resume").performClick()
        // nextStartedActivity pops the next intent from Robolectric's queue of activities the app
        // has started.
        val started = shadowOf(driver.app).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, started.component?.className)
        assertEquals("101", started.getStringExtra("id"))
        assertEquals("The Quiet Orbit", started.getStringExtra("title"))
        // start is the resume offset in milliseconds, which is 30 minutes here.
        assertEquals(1_800_000L, started.getLongExtra("start", -1))
    }

    @Test
    fun aMovieOpenedAfterAShowShowsAndPlaysItself() {
        val vm = open("200", "show")
        compose.onNodeWithText("Play S1 E3").assertExists()
        // The episode the view model names (the show's on-deck one) takes the focus.
        driver.await { compose.onAllNodes(isFocused() and hasText("Low Water")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Shuffle").performClick()
        // Shuffle starts one of the show's episodes, so any of the three ids passes.
        assertTrue(shadowOf(driver.app).nextStartedActivity.getStringExtra("id") in listOf("221", "222", "223"))
        compose.onNodeWithText("Movies").performClick()
        driver.await { vm.state.value.dest == Dest.Library }
        vm.openItem(PlexItem(id = "103", type = "movie", title = ""))
        driver.await { vm.state.value.detail?.id == "103" }
        // A movie's Detail shows no seasons, so nothing from the show remains on screen.
        compose.onNodeWithText("Season 1").assertDoesNotExist()
        compose.onNodeWithText("Play").performClick()
        val started = shadowOf(driver.app).nextStartedActivity
        assertEquals("103", started.getStringExtra("id"))
        assertEquals("A Long Way North", started.getStringExtra("title"))
    }

    @Test
    fun watchedTogglesTheServersState() {
        val vm = open("103", "movie")
        compose.onNodeWithText("Mark watched").performClick()
        // Reads the item straight from the server until viewCount rises, and only then checks the
        // label.
        driver.await { runBlocking { driver.app.plex.metadata("103") }!!.viewCount > 0 }
        driver.await { compose.onAllNodes(hasText("Mark unwatched")).fetchSemanticsNodes().isNotEmpty() }
        // A show reads as watched once every episode is, and its label turns back after unmarking.
        vm.openItem(PlexItem(id = "200", type = "show", title = ""))
        driver.await { vm.state.value.detail?.id == "200" }
        // Requires exactly one node with the label, so a duplicated label fails just as a missing
        // one does.
        val shows = { label: String -> compose.onAllNodes(hasText(label)).fetchSemanticsNodes().size == 1 }
        driver.await { shows("Mark watched") && !shows("Mark unwatched") }
        compose.onNodeWithText("Mark watched").performClick()
        driver.await { shows("Mark unwatched") && !shows("Mark watched") }
        compose.onNodeWithText("Mark unwatched").performClick()
        driver.await { shows("Mark watched") && !shows("Mark unwatched") }
    }

    @Test
    fun showListsItsSeasonsAndTheChosenSeasonsEpisodes() {
        // A first season longer than one page (60): focusing its last loaded episode loads the rest.
        standIn.restartWith { data ->
            val items = data.getJSONArray("items")
            // The filler indexes run from 4 to 65 under parent 210, placing them after the
            // season's own episodes.
            for (i in 1..62) items.put(JSONObject().put("id", 8000 + i).put("type", "episode").put("parent", 210).put("index", 3 + i).put("title", "Filler %02d".format(i)))
        }
        val vm = open("200", "show")
        for (t in listOf("Season 1", "Season 2", "The Lamp Room", "Fog Signals")) compose.onNodeWithText(t).assertExists()
        assertEquals(60, vm.state.value.episodes.size)
        val list = compose.onNode(hasScrollAction() and hasAnyDescendant(hasText("The Lamp Room")))
        // Index 59 is the last loaded row; with the season's three own episodes first, that row is
        // Filler 57.
        list.performScrollToIndex(59)
        compose.onNodeWithText("Filler 57").performSemanticsAction(SemanticsActions.RequestFocus)
        // 65 is those three episodes plus the 62 fillers.
        driver.await { vm.state.value.episodes.size == 65 }
        compose.onNodeWithText("Season 2").performClick()
        driver.await { compose.onAllNodes(hasText("New Keeper")).fetchSemanticsNodes().isNotEmpty() }
        // Choosing Season 2 replaces the first season's episodes.
        compose.onNodeWithText("The Lamp Room").assertDoesNotExist()
    }
}
