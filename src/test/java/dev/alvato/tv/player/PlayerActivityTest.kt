package dev.alvato.tv.player

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import dev.alvato.tv.StandInRule
import dev.alvato.tv.ui.AppDriver
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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

    private fun play(id: String): PlayerActivity {
        driver.start(signedIn = true)
        val intent = Intent(driver.app, PlayerActivity::class.java).putExtra("id", id).putExtra("title", "T").putExtra("demo", false)
        lateinit var activity: PlayerActivity
        player = ActivityScenario.launch<PlayerActivity>(intent).onActivity { activity = it }
        driver.await { activity.loadCount > 0 }
        return activity
    }

    private fun uri(a: PlayerActivity) = a.playerForTest?.currentMediaItem?.localConfiguration?.uri.toString()

    @Test
    fun playsTheItemsStreamReportsProgressAndSendsTheSubtitleChoice() {
        val a = play("103")
        check(uri(a).startsWith(standIn.server.base + "/library/parts/1031/")) { uri(a) }
        a.seekTo(60_000)
        driver.await { runBlocking { driver.app.plex.metadata("103") }!!.viewOffset >= 60.0 }
        val sub = runBlocking { driver.app.plex.metadata("103") }!!.subs.first()
        a.pickSub(sub.id)
        driver.await { runBlocking { driver.app.plex.metadata("103") }!!.subs.first().selected }
    }

    @Test
    fun aFailingDirectPlayFallsBackToTheTranscode() {
        standIn.server.failDirect = true
        val a = play("103")
        driver.await { uri(a).startsWith(standIn.server.base + "/video/:/transcode/universal/start.m3u8") }
        driver.await { a.playerForTest?.playbackState == androidx.media3.common.Player.STATE_READY }
    }
}
