/*
 * Runs the Live TV screen in Robolectric, at a 960x540 television configuration, against the
 * StandIn server, which serves its DVR and guide from data.json. The three rules work together:
 * standIn answers HTTP, compose exposes the semantics tree, and AppDriver, built from both, starts
 * the app, sends keys and polls conditions. openLive signs in, asks the view model for Live and
 * waits until loading has ended and focus has landed, so each test starts from a settled guide.
 * Some tests first call restartWith to edit the server's data before the app starts.
 */
package dev.alvato.tv.ui

import android.content.Intent
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.requestFocus
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.StandInRule
import java.io.File
import java.time.LocalTime
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Live TV screen through AlvaToRoot and the view model against the stand-in's DVR. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class LiveScreenTest {
    /**
     * Lower order values wrap higher ones, so the server is up before the compose rule. AppDriver,
     * which takes both, is set up last and torn down first.
     */
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    @get:Rule(order = 2) val driver = AppDriver(standIn, compose)

    /** Signs in and opens Live; waits until its loading is over and, with channels, Tune has taken focus. */
    private fun openLive(): AppViewModel = driver.start(signedIn = true).also { vm ->
        vm.loadLive()
        // A status that is still null makes the comparison null rather than false, so the wait
        // also holds until Live has reported some status. With no channels it stops without
        // waiting for focus.
        driver.await {
            val st = vm.state.value
            st.liveStatus?.endsWith("…") == false && (st.liveChannels.isEmpty() || compose.onAllNodes(isFocused()).fetchSemanticsNodes().isNotEmpty())
        }
    }

    /**
     * Collects every Text value in the tree in node order, flattening nodes that carry several, so
     * the guide test can check order as well as presence.
     */
    private fun texts(): List<String> = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
        .fetchSemanticsNodes().flatMap { n -> n.config[SemanticsProperties.Text].map { it.text } }

    @Test
    fun guideListsChannelsInNumberOrderWithWhatIsOnNow() {
        // The expected list follows data.json's own channel order, while the server is restarted
        // with that array reversed. For three channels the indices run 2, 1, 0. The screen must
        // therefore sort rather than keep the server's order, and data.json must already list its
        // channels in number order.
        val channels = JSONObject(File("stubs/server/data.json").readText()).getJSONObject("dvr").getJSONArray("channels")
        standIn.restartWith { it.getJSONObject("dvr").put("channels", JSONArray((channels.length() - 1 downTo 0).map(channels::get))) }
        openLive()
        // The stand-in repeats each channel's schedule from local midnight.
        val minute = LocalTime.now().toSecondOfDay() / 60
        // For each channel the expected texts are its number, its title and "Now ·" with the
        // programme that spans the current minute.
        val expected = (0 until channels.length()).map(channels::getJSONObject).flatMap { ch ->
            val sched = ch.getJSONArray("schedule")
            var end = 0
            // Walks the schedule cyclically, adding each entry's minutes (index 1) to end until
            // end passes the current minute, where the endless sequence stops. With durations 30
            // and 90 at minute 100, end goes 30 then 120, so the second entry's title (index 0) is
            // on now.
            val now = generateSequence(0) { it + 1 }.map { sched.getJSONArray(it % sched.length()) }.first { end += it.getInt(1); end > minute }
            listOf(ch.getString("number"), ch.getString("title"), "Now \u00b7 ${now.getString(0)}")
        }
        // Keeps only the on-screen texts that equal an expected string, in screen order, so both
        // order and count are checked. A text drawn twice would add an extra element and fail.
        assertEquals(expected, texts().filter { t -> expected.any { it == t } })
    }

    @Test
    fun enterOnAChannelStartsThePlayerOnTheTunedStream() {
        val vm = openLive()
        // Tune holds focus after openLive, so centre tunes the first channel.
        driver.press(KeyEvent.KEYCODE_DPAD_CENTER)
        var started: Intent? = null
        // nextStartedActivity hands each started intent out once and gives null while none is
        // pending, so the poll keeps the first non-null one.
        driver.await { driver.scenario.onActivity { started = shadowOf(it).nextStartedActivity }; started != null }
        val intent = started!!
        assertEquals("dev.alvato.tv.player.PlayerActivity", intent.component?.className)
        // The URL doubles as the failure message. The StandIn tune reply gives a part key under
        // /livetv/sessions/<session>/.
        assertTrue(intent.getStringExtra("live_url")!!, intent.getStringExtra("live_url")!!.startsWith(standIn.server.base + "/livetv/sessions/"))
        assertEquals("#2.1", intent.getStringExtra("sub"))
        assertEquals(vm.state.value.liveChannels.first().id, intent.getStringExtra("live_ch"))
    }

    @Test
    fun recordingAProgramSchedulesItAndCancelRemovesIt() {
        val vm = openLive()
        // Moves focus one step right of Tune before centre. The test then expects exactly one
        // subscription, so that press must schedule a recording.
        driver.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        driver.press(KeyEvent.KEYCODE_DPAD_CENTER)
        driver.await { vm.state.value.liveSubs.isNotEmpty() }
        // onNodeWithText matches whole texts by default, so the confirmation "Scheduled <title>"
        // and the "Scheduled" tab clicked next are told apart.
        compose.onNodeWithText("Scheduled ${vm.state.value.liveSubs.single().title}").assertExists()
        compose.onNodeWithText("Scheduled").performClick()
        driver.await { vm.state.value.liveTab == "scheduled" }
        compose.onNodeWithText(vm.state.value.liveSubs.single().title).assertExists()
        compose.onNodeWithText("Stand-in News").assertExists()
        compose.onNodeWithText("Cancel").performClick()
        driver.await { vm.state.value.liveSubs.isEmpty() }
        compose.onNodeWithText("Nothing scheduled.").assertExists()
    }

    @Test
    fun recordingsTabLoadsTheNextPageAtItsEndAndOpensARecording() {
        // Adds 70 movies to section 4, which the StandIn server lists as recordings newest first.
        // Their addedAt falls by one each time, so they come in the order Recording 0 to Recording
        // 69, with ids 500 to 569.
        standIn.restartWith { d ->
            (0 until 70).forEach { i -> d.getJSONArray("items").put(JSONObject("""{"id": ${500 + i}, "type": "movie", "section": "4", "title": "Recording $i", "addedAt": ${1_700_000_000 - i}}""")) }
        }
        val vm = openLive()
        compose.onNodeWithText("Recordings").performClick()
        driver.await { vm.state.value.liveTab == "recordings" }
        // The first page holds 60 entries. The count of 72 after paging means the data already has
        // two recordings besides the 70 added.
        assertEquals(60, vm.state.value.liveRecordings.size)
        compose.onNode(hasScrollAction()).performScrollToIndex(59)
        // Focusing an entry near the end of the loaded list, after scrolling index 59 into view,
        // is what asks for the next page.
        compose.onNodeWithText("Recording 57").requestFocus()
        driver.await { vm.state.value.liveRecordings.size == 72 }
        compose.onNode(hasScrollAction()).performScrollToIndex(71)
        compose.onNodeWithText("Recording 69").performClick()
        var started: Intent? = null
        driver.await { driver.scenario.onActivity { started = shadowOf(it).nextStartedActivity }; started != null }
        // Recording 69 was added with id 500 + 69.
        assertEquals("569", started!!.getStringExtra("id"))
    }

    @Test
    fun aServerWithoutDvrShowsTheEmptyMessage() {
        standIn.restartWith { it.remove("dvr") }
        openLive()
        // With dvr removed, the server answers /livetv/dvrs with an empty list, and the message is
        // expected in two places on screen.
        compose.onAllNodesWithText("No own-tuner DVR (xTeVe/HDHomeRun). Free channels blocked.").assertCountEquals(2)
    }
}
