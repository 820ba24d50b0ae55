/*
 * Drives the music library, the artist and album pages, Now Playing and the mini pill through the
 * app against the StandIn server, whose data gives two artists. openMusic signs in, loads music
 * and waits for both artists with loading finished. Tests that play build MusicPlaybackService
 * through Robolectric before any play, because the queue is then read from app.musicService; the
 * After hook destroys it. playAlbum queues Signal Fires from its second track with a stream URL
 * that cannot load, so playback stays put while assertions read the view model and the service
 * together.
 */
package dev.alvato.tv.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.Dest
import dev.alvato.tv.music.MusicPlaybackService
import org.junit.After
import org.junit.Assert.assertEquals
import org.robolectric.annotation.Config
import org.junit.Rule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import dev.alvato.tv.StandInRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The music screens through the app: library grid, artist and album pages, Now Playing and the mini pill. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class MusicScreensTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    @get:Rule(order = 2) val driver = AppDriver(standIn, compose)
    private val app get() = driver.app
    private val scenario get() = driver.scenario
    private fun start(signedIn: Boolean) = driver.start(signedIn = signedIn)
    private fun await(cond: () -> Boolean) = driver.await(cond)
    private val AppViewModel.st get() = state.value
    /**
     * Kept so stopService can destroy the service that startService built; it stays null when a
     * test never plays.
     */
    private var service: org.robolectric.android.controller.ServiceController<MusicPlaybackService>? = null

    /** The playback service as the system would create it; destroyed after the test (its media session id must be free again). */
    private fun startService() { service = Robolectric.buildService(MusicPlaybackService::class.java).create() }

    @After fun stopService() { service?.destroy() }

    private fun openMusic(): AppViewModel = start(signedIn = true).also { vm ->
        vm.loadMusic()
        // Exactly two artists are expected, and the destructuring in the first test relies on
        // there being at least two.
        await { vm.st.dest == Dest.Music && vm.st.musicArtists.size == 2 && !vm.st.musicLoading }
    }

    @Test
    fun musicOpensOnArtistsFromTheServerAndPages() {
        val vm = openMusic()
        val (first, second) = vm.st.musicArtists.map { it.title }
        compose.onNodeWithText(first).assertExists()
        compose.onNodeWithText(second).assertExists()
        // With one artist loaded and more on the server, focusing the last cell pages in the rest.
        vm.replaceStateForTest { it.copy(musicArtists = it.musicArtists.take(1), musicExhausted = false) }
        // Waits for the dropped artist to leave the tree, so its return can only come from paging.
        await { compose.onAllNodes(androidx.compose.ui.test.hasText(second)).fetchSemanticsNodes().isEmpty() }
        // The single remaining cell is also the last one, so focusing it triggers the next page.
        compose.onNodeWithText(first).performSemanticsAction(SemanticsActions.RequestFocus)
        await { vm.st.musicArtists.size == 2 }
        compose.onNodeWithText(second).assertExists()
    }

    @Test
    fun artistShowsAlbumsAndTopSongsAndAnAlbumPlaysInTheService() {
        val vm = openMusic()
        compose.onNodeWithText("Northern Static").performClick()
        await { vm.st.dest == Dest.Artist && vm.st.artistAlbums.isNotEmpty() }
        val album = vm.st.artistAlbums.first().title
        compose.onAllNodesWithText(album).onFirst().assertExists()
        // musicTopTracks may be empty, in which case the first track is looked up in musicTracks
        // instead.
        compose.onAllNodesWithText(vm.st.musicTopTracks.ifEmpty { vm.st.musicTracks }.first().title).onFirst().assertExists()
        // Several nodes can carry an album's title, so the first one is clicked.
        compose.onAllNodesWithText(album).onFirst().performClick()
        await { vm.st.dest == Dest.Album && vm.st.musicAlbum?.title == album && vm.st.musicTracks.isNotEmpty() }
        val tracks = vm.st.musicTracks
        tracks.forEach { compose.onAllNodesWithText(it.title).onFirst().assertExists() }
        // The service must exist before Play, because the queue is read from app.musicService
        // afterwards.
        startService()
        compose.onNodeWithText("Play").performClick()
        await { vm.st.musicTab == "np" }
        // Play queues every album track in album order and starts on the first.
        assertEquals(tracks.map { it.id }, app.musicService.get()!!.queue().map { it.id })
        assertEquals(tracks.first().id, app.musicService.get()!!.current()?.id)
    }

    @Test
    fun openingAnArtistLeavesTheAlbumsTabListingEveryAlbum() {
        val vm = openMusic()
        // Loads the albums tab first, so musicAlbums holds all three before an artist is opened.
        vm.setMusicTab("albums")
        await { vm.st.musicAlbums.size == 3 }
        vm.openMusicItem(vm.st.musicArtists.first { it.title == "Mara Quill" })
        // The artist page lists only that artist's own album.
        await { vm.st.dest == Dest.Artist && vm.st.artistAlbums.map { it.title } == listOf("Glass Orchard") }
        vm.onBackPressed()
        // After Back, the albums tab must again show all three albums, not the artist's single
        // one.
        vm.setMusicTab("albums")
        await { vm.st.dest == Dest.Music }
        listOf("Signal Fires", "Low Tide Radio", "Glass Orchard").forEach { compose.onNodeWithText(it).assertExists() }
    }

    /** Plays the album "Signal Fires" from its second track, "Harbor Frequency" (the one with synced lyrics). */
    private fun playAlbum(vm: AppViewModel): MusicPlaybackService {
        vm.openMusicItem(vm.st.musicArtists.first { it.title == "Northern Static" })
        await { vm.st.dest == Dest.Artist }
        vm.openMusicItem(vm.st.artistAlbums.first { it.title == "Signal Fires" })
        await { vm.st.dest == Dest.Album && vm.st.musicTracks.size == 3 }
        startService()
        // A stream that does not load, so the queue stays on its track while the test clock runs.
        app.musicService.get()!!.urlFor = { "${standIn.server.base}/none" }
        // Index 1 of the three tracks starts the queue on Harbor Frequency.
        vm.playMusicQueue(vm.st.musicTracks, 1)
        await { vm.st.musicTab == "np" }
        return app.musicService.get()!!
    }

    @Test
    fun nowPlayingShowsTheTrackItsSyncedLyricsAndMovesOnNext() {
        val vm = openMusic()
        val service = playAlbum(vm)
        // The lyrics arrive after the track starts, and the assertions below need them loaded.
        await { service.nowPlaying.value.lyricsReady }
        compose.onAllNodesWithText("Harbor Frequency").onFirst().assertExists()
        compose.onAllNodesWithText("Northern Static").onFirst().assertExists()
        compose.onNodeWithContentDescription("Show lyrics").performClick()
        await { compose.onAllNodesWithText("Tune me in past midnight").fetchSemanticsNodes().isNotEmpty() }
        // The lyrics open full screen over the controls; Back closes them.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        await { compose.onAllNodes(androidx.compose.ui.test.hasContentDescription("Next")).fetchSemanticsNodes().isNotEmpty() }
        // In the side panel, under a heading, with the source credited.
        vm.toggleLyricsStyle()
        await { !vm.st.lyricsFullScreen }
        compose.onNodeWithContentDescription("Show lyrics").performClick()
        await { compose.onAllNodesWithText("Lyrics from LRCLIB").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Lyrics").assertExists()
        compose.onNodeWithText("Tune me in past midnight").assertExists()
        // Closes the side panel again before pressing Next.
        compose.onNodeWithContentDescription("Show lyrics").performClick()
        compose.onNodeWithContentDescription("Next").performClick()
        // Next moves the service to the album's third track; the second wait checks that the
        // screen followed.
        await { service.current()?.title == "Slow Satellites" }
        await { compose.onAllNodesWithText("Slow Satellites").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun miniPillShowsOnAnotherScreenWhileMusicPlaysAndStopStopsIt() {
        val vm = openMusic()
        val service = playAlbum(vm)
        // The pill is absent while Now Playing itself is on screen.
        compose.onNodeWithContentDescription("Open Now Playing").assertDoesNotExist()
        vm.leaveNowPlaying()
        await { vm.st.dest == Dest.Album }
        compose.onNodeWithContentDescription("Open Now Playing").assertExists()
        compose.onNodeWithContentDescription("Stop music").performSemanticsAction(SemanticsActions.OnClick)
        // Stop leaves the player with no media items.
        await { service.exo()!!.mediaItemCount == 0 }
    }
}
