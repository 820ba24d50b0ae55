/*
 * Launches PlayerActivity on a TV-sized Robolectric screen against the StandIn server, after
 * AppDriver has started the app signed in. It checks direct play, progress and subtitle reports,
 * fallback to the transcoder, the settings panel and sleep timer, Up Next, and the panel shown
 * when there are no tracks. The rules run in order: the server first, then Compose, then the
 * driver that uses both. play() saves the quality, launches the activity with the item's extras
 * and waits for the first load. The tests then act on the activity and wait until the server's
 * metadata reflects each report.
 */
package dev.alvato.tv.player

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import dev.alvato.tv.StandInRule
import dev.alvato.tv.ui.AppDriver
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** PlayerActivity started with the extras the Detail screen passes, playing from the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class PlayerActivityTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    @get:Rule(order = 2) val driver = AppDriver(standIn, compose)
    private var player: ActivityScenario<PlayerActivity>? = null

    @After fun close() { player?.close() }

    private fun play(id: String, quality: String = "original", demo: Boolean = false): PlayerActivity {
        driver.start(signedIn = true)
        // Saved while the main looper runs: a blocking DataStore edit here can wait on it forever.
        val saved = CoroutineScope(Dispatchers.IO).launch { driver.app.prefs.setPlayQualityId(quality) }
        driver.await { saved.isCompleted }
        val intent = Intent(driver.app, PlayerActivity::class.java).putExtra("id", id).putExtra("title", "T").putExtra("demo", demo)
        lateinit var activity: PlayerActivity
        player = ActivityScenario.launch<PlayerActivity>(intent).onActivity { activity = it }
        // A demo launch loads nothing, so only a real item waits for loadCount.
        if (!demo) driver.await { activity.loadCount > 0 }
        return activity
    }

    private fun click(text: String) {
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
        driver.await { true }
    }

    private fun openPanel(name: String) {
        compose.onNodeWithContentDescription(name).performSemanticsAction(SemanticsActions.OnClick)
        driver.await { true }
    }

    /**
     * The URI of the player's current item, or the text "null" when there is no player or no item.
     */
    private fun uri(a: PlayerActivity) = a.playerForTest?.currentMediaItem?.localConfiguration?.uri.toString()

    @Test
    fun playsTheItemsStreamReportsProgressAndSendsTheSubtitleChoice() {
        val a = play("103")
        // At original quality the player opens the part file directly.
        check(uri(a).startsWith(standIn.server.base + "/library/parts/1031/")) { uri(a) }
        a.seekTo(60_000)
        // A 60,000 ms seek must be reported, and it is read back as a viewOffset of at least 60.
        driver.await { runBlocking { driver.app.plex.metadata("103") }!!.viewOffset >= 60.0 }
        val sub = runBlocking { driver.app.plex.metadata("103") }!!.subs.first()
        a.pickSub(sub.id)
        // The subtitle choice must reach the server, where that stream then reads as selected.
        driver.await { runBlocking { driver.app.plex.metadata("103") }!!.subs.first().selected }
    }

    @Test
    fun aFailingDirectPlayFallsBackToTheTranscode() {
        standIn.server.failDirect = true
        val a = play("103")
        // With direct play failing on the server, the player's item switches to the HLS transcode
        // URL and still reaches STATE_READY.
        driver.await { uri(a).startsWith(standIn.server.base + "/video/:/transcode/universal/start.m3u8") }
        driver.await { a.playerForTest?.playbackState == androidx.media3.common.Player.STATE_READY }
    }

    @Test
    fun settingsShowTheCurrentValuesAndASleepChoicePausesThenClosesSavingProgress() {
        val a = play("103", quality = "8mbps")
        openPanel("Playback settings")
        // The panel shows the saved 8 Mbps quality, normal speed and the sleep timer set to Off.
        listOf("8 Mbps 1080p", "1×", "Off").forEach { compose.onNodeWithText(it).assertExists() }
        click("Sleep timer")
        // Before any choice, the Off option carries the check mark.
        compose.onNode(hasTestTag("fgSleepOption") and hasText("Off") and hasText("\u2713")).assertExists()
        click("15 min")
        openPanel("Playback settings")
        compose.onNodeWithText("15 min").assertExists()
        a.seekTo(60_000)
        // Both the Compose clock and the main looper advance by the 15 minutes chosen. The
        // activity must then finish and drop its player, and the 60 s position must be saved.
        compose.mainClock.advanceTimeBy(15 * 60_000L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        driver.await { a.isFinishing && a.playerForTest == null }
        driver.await { runBlocking { driver.app.plex.metadata("103") }!!.viewOffset >= 60.0 }
    }

    @Test
    fun upNextPlaysTheNextEpisodeAndTheEndReportStaysWithTheOneThatEnded() {
        val a = play("224")
        // The seek goes near the end so that episode 225 is offered as up next.
        a.seekTo(2_760_000)
        driver.await { a.uiForTest.upNext?.id == "225" }
        a.playUpNext()
        driver.await { a.loadCount > 1 && a.playerForTest?.playbackState == androidx.media3.common.Player.STATE_READY }
        // After the switch, only episode 224 counts as watched, so the end report went to the
        // episode that ended.
        assertEquals(1, runBlocking { driver.app.plex.metadata("224") }!!.viewCount)
        assertEquals(0, runBlocking { driver.app.plex.metadata("225") }!!.viewCount)
    }

    @Test
    fun withNoTracksToPickTheSubtitleAndAudioRowsKeepTheSummaryOpen() {
        // A demo launch with an empty id has no tracks. After opening Audio and then Subtitles,
        // the summary still shows CC Off.
        play("", demo = true)
        openPanel("Subtitles and audio")
        click("Audio")
        click("Subtitles")
        compose.onNodeWithText("CC Off").assertExists()
    }
}
