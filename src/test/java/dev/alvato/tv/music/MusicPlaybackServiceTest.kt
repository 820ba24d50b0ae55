/*
 * Starts MusicPlaybackService through Robolectric inside AlvaToApp, bound to the StandIn server.
 * It plays an album's tracks, skips one and stops, checking nowPlaying after each step. Playback
 * and lyrics load asynchronously, so await polls a condition while it advances the main looper.
 */
package dev.alvato.tv.music

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import dev.alvato.tv.AlvaToApp
import dev.alvato.tv.StandInRule
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The playback service as the app starts it: it registers itself, plays a queue and follows the track. */
@RunWith(RobolectricTestRunner::class)
class MusicPlaybackServiceTest {
    @get:Rule val standIn = StandInRule()

    /**
     * Polls every few milliseconds for up to 20 seconds. Each pass idles the main looper for 100
     * ms of Robolectric time so that posted work runs, and the wait fails with "timed out" past
     * the deadline.
     */
    private fun await(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
    }

    @Test
    fun playsAQueueMovesOnAndNowPlayingFollows() {
        val app = ApplicationProvider.getApplicationContext<AlvaToApp>()
        app.bindServer(standIn.server.base, standIn.server.accessToken)
        val tracks = runBlocking { app.musicRepo.tracksOf("310") }
        val controller = Robolectric.buildService(MusicPlaybackService::class.java).create()
        val service = controller.get()
        // Creating the service registers it in app.musicService, so callers reach this same
        // instance.
        assertTrue(app.musicService.get() === service)
        service.playQueue(tracks, 0)
        // It waits for both the first track and lyricsReady, so the lyrics check below reads a
        // finished load.
        await { service.nowPlaying.value.track?.id == tracks[0].id && service.nowPlaying.value.lyricsReady }
        assertTrue(service.nowPlaying.value.lyrics != null)
        service.skip(1)
        await { service.nowPlaying.value.track?.id == tracks[1].id }
        // After skip(1), nowPlaying shows the second track at index 1.
        assertEquals(1, service.nowPlaying.value.index)
        service.stopPlayback()
        // After stopPlayback, nowPlaying holds no track.
        await { service.nowPlaying.value.track == null }
        controller.destroy()
    }
}
