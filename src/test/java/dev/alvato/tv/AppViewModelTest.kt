package dev.alvato.tv

import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.data.dataStore
import dev.alvato.tv.music.MusicPlaybackService
import java.time.Duration
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.json.JSONObject
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn

/** The view model's jobs against the stand-in server (stubs/server), through AlvaToApp as the manifest builds it. */
@RunWith(RobolectricTestRunner::class)
class AppViewModelTest {
    /**
     * A var, because aSearchAfterOneThatRanOutPagesAgain swaps in a server restarted on edited
     * data.
     */
    private lateinit var server: StandIn
    private val app get() = ApplicationProvider.getApplicationContext<AlvaToApp>()

    @Before
    fun up() {
        server = StandIn.start()
        System.setProperty("alvato.standin", server.base)
        // Wiping stored auth and server data keeps one test's sign-in from carrying into the next.
        runBlocking { app.dataStore.edit { it.clear() } }
    }

    private val vms = mutableListOf<AppViewModel>()
    /**
     * Models built through here are cancelled in down; one built directly would keep running past
     * its test.
     */
    private fun newVm() = AppViewModel(app).also { vms += it }

    /** Stops the models and lets their pending steps finish: a DataStore edit left waiting on this looper would block the next test. */
    @After
    fun down() {
        vms.forEach { it.viewModelScope.cancel() }
        // Thirty rounds of idling with short sleeps give work still on other threads time to post
        // its last steps before the server goes away.
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        server.close()
    }

    /** Runs the main looper (and its clock) until [cond] holds. */
    private fun await(what: String, cond: () -> Boolean) {
        // The deadline is wall-clock time, while idleFor moves the shadow clock 100 ms per round,
        // so delayed steps come quickly but a condition that never holds still ends.
        val end = System.currentTimeMillis() + 20_000
        while (!cond()) {
            // On timeout the message carries the 15 latest diagnostic log lines, so the failure
            // shows what the app was doing.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what: " + dev.alvato.tv.diag.DiagLog.recent(15).joinToString("\n") }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The short sleep lets background threads make progress between looper rounds.
            Thread.sleep(5)
        }
    }

    private fun signedIn(): AppViewModel {
        runBlocking {
            // Auth and server are saved before the model exists, so it starts from a saved session
            // rather than the sign-in screen.
            app.prefs.saveAuth(server.accessToken, "Tester")
            app.prefs.saveServer(server.base, "Stand-in", "sid", server.accessToken)
        }
        // Home counts as loaded only with at least one row and loading off; rows alone could
        // appear while a load is still running.
        return newVm().also { vm -> await("home") { vm.state.value.homeRows.isNotEmpty() && !vm.state.value.loading } }
    }

    private fun AppViewModel.st() = state.value
    private fun item(id: String, type: String) = PlexItem(id, type, id)

    @Test
    fun savedSessionRestoresToHomeWithItsRows() {
        val st = signedIn().st()
        assertEquals(Dest.Home, st.dest)
        assertTrue(st.signedIn)
        val rows = st.homeRows.map { it.title }
        assertTrue(rows.toString(), rows.containsAll(listOf("Continue Watching", "Recently Added Movies", "Recently Added TV", "Recently Added Music")))
        assertTrue(st.homeRows.first { it.title == "Continue Watching" }.cw)
        assertEquals(listOf("1", "2", "4"), st.homeOrder.map { it.first })
    }

    @Test
    fun signInShowsACodeAndLinkingItLandsOnHome() {
        val vm = newVm()
        await("sign-in") { vm.st().ready && vm.st().dest == Dest.SignIn }
        vm.startPin()
        await("code") { vm.st().pinCode != null }
        val link = Request.Builder().url("${server.base}/link?code=${vm.st().pinCode}").post(ByteArray(0).toRequestBody()).build()
        app.http.newCall(link).execute().use { assertTrue(it.isSuccessful) }
        await("home") { vm.st().serverReady && vm.st().homeRows.isNotEmpty() }
        assertEquals(Dest.Home, vm.st().dest)
        // The code is cleared once it is linked.
        assertNull(vm.st().pinCode)
    }

    @Test
    fun anExpiredPinIsReplacedByANewCode() {
        // With a one-second PIN lifetime, the model must notice the expiry and fetch a different
        // code while staying on SignIn.
        server.pinSeconds = 1
        val vm = newVm()
        vm.startPin()
        await("code") { vm.st().pinCode != null }
        val expired = vm.st().pinCode
        await("new code") { vm.st().pinCode != null && vm.st().pinCode != expired }
        assertEquals(Dest.SignIn, vm.st().dest)
    }

    @Test
    fun hiddenLibrariesAndContinueWatchingRemoval() {
        val vm = signedIn()
        vm.toggleHomeHidden("1")
        // Hiding library 1 shows on the next refresh: its Recently Added Movies row goes, while
        // the TV row stays.
        vm.refreshHome()
        await("hidden") { vm.st().homeRows.none { it.title == "Recently Added Movies" } }
        assertTrue(vm.st().homeRows.any { it.title == "Recently Added TV" })
        val cw = vm.st().homeRows.first { it.cw }.items.first()
        // A sentinel distinct from null: the callback gives null on success and a non-null value
        // on failure, so pending means it has not been called yet.
        var done: String? = "pending"
        vm.removeFromContinueWatching(cw) { done = it }
        await("removal") { done != "pending" }
        assertNull(done)
        assertTrue(vm.st().homeRows.filter { it.cw }.none { row -> row.items.any { it.id == cw.id } })
        // With the server closed, the second removal must fail and still reach the callback rather
        // than leave it waiting.
        server.close()
        done = "pending"
        vm.removeFromContinueWatching(vm.st().homeRows.first().items.first()) { done = it }
        await("failure") { done != "pending" }
        assertNotNull(done)
    }

    @Test
    fun libraryPagesJumpsAndFilters() {
        val vm = signedIn()
        vm.loadLibrary("1")
        await("library") { vm.st().dest == Dest.Library && vm.st().libraryItems.size == 5 && !vm.st().loading }
        assertTrue(vm.st().libExhausted)
        // Trimming the list to two items and reopening paging forces loadMoreLibrary to fetch from
        // the server, bringing the count back to five.
        vm.replaceStateForTest { it.copy(libraryItems = it.libraryItems.take(2), libExhausted = false) }
        vm.loadMoreLibrary()
        await("next page") { vm.st().libraryItems.size == 5 && !vm.st().libLoadingMore }
        // Jump letters are awaited after switching to an ascending title sort; jumping to P sets a
        // focus id and a scroll index into the loaded items.
        vm.setLibFilter("titleSort:asc", null)
        await("letters") { vm.st().jumpLetters.isNotEmpty() }
        vm.jumpLibraryToLetter("P")
        await("jump") { vm.st().libraryFocusId != null }
        assertEquals("Paper Lanterns", vm.st().libraryItems[vm.st().libraryScrollIndex].title)
        // Each genre pair holds the key setGenre takes, then the display name.
        val comedy = vm.st().genres.first { it.second == "Comedy" }.first
        vm.setGenre(comedy)
        await("genre") { vm.st().libraryItems.size == 1 }
        assertEquals("Midnight Recipe", vm.st().libraryItems.single().title)
    }

    @Test
    fun searchWithResultsAndWithNone() {
        val vm = signedIn()
        vm.search("orbit")
        await("results") { !vm.st().loading && vm.st().searchResults.isNotEmpty() }
        assertTrue(vm.st().searchResults.map { it.title }.containsAll(listOf("The Quiet Orbit", "Orbit Returns")))
        assertEquals(listOf("orbit"), vm.st().recentSearches)
        vm.search("zzzz")
        // A search with no results is not an error: error stays null and the query still updates.
        await("none") { !vm.st().loading && vm.st().searchQuery == "zzzz" }
        assertTrue(vm.st().searchResults.isEmpty())
        assertNull(vm.st().error)
    }

    @Test
    fun aSearchAfterOneThatRanOutPagesAgain() {
        server.close()
        server = StandInRule.startWith { data ->
            val items = data.getJSONArray("items")
            for (i in 1..70) items.put(JSONObject().put("id", 9000 + i).put("type", "movie").put("section", "1").put("title", "Filler %03d".format(i)))
        }
        // The restarted server has a new base, so the property must follow it before signing in.
        System.setProperty("alvato.standin", server.base)
        val vm = signedIn()
        vm.search("orbit")
        await("orbit") { !vm.st().loading && vm.st().searchResults.isNotEmpty() }
        vm.loadMoreSearch()
        // The orbit search is paged to its end, which sets searchExhausted.
        await("ran out") { vm.st().searchExhausted && !vm.st().searchLoadingMore }
        vm.search("filler")
        // A new search must clear the exhausted flag: its first page holds 60 of the 70 fillers,
        // and loadMoreSearch then brings the other 10.
        await("first page") { !vm.st().loading && vm.st().searchResults.size == 60 }
        vm.loadMoreSearch()
        await("next page") { vm.st().searchResults.size == 70 }
    }

    @Test
    fun openMovieToggleWatchedThenShowAndMusicItem() {
        val vm = signedIn()
        vm.openItem(item("103", "movie"))
        await("movie") { vm.st().detail?.id == "103" }
        assertEquals(Dest.Detail, vm.st().dest)
        assertEquals(0, vm.st().detail!!.viewCount)
        vm.toggleWatched(vm.st().detail!!)
        await("watched") { vm.st().detail!!.viewCount > 0 }
        vm.openItem(item("200", "show"))
        // Opening show 200 loads two seasons and preselects the first, 210, with its three
        // episodes.
        await("show") { vm.st().detail?.id == "200" && vm.st().seasons.size == 2 }
        assertEquals("210", vm.st().epSeasonId)
        assertEquals(3, vm.st().episodes.size)
        // As in the library test, trimming to one episode and reopening paging forces
        // loadMoreEpisodes to fetch again.
        vm.replaceStateForTest { it.copy(episodes = it.episodes.take(1), epExhausted = false) }
        vm.loadMoreEpisodes()
        await("more episodes") { vm.st().episodes.size == 3 && !vm.st().epLoadingMore }
        vm.selectSeason(vm.st().seasons[1])
        await("season 2") { vm.st().epSeasonId == "211" }
        assertEquals(listOf("New Keeper", "Beacon"), vm.st().episodes.map { it.title })
        // An artist item goes to the Artist screen, with its albums and tracks loaded.
        vm.openItem(item("300", "artist"))
        await("artist") { vm.st().dest == Dest.Artist }
        assertEquals(2, vm.st().artistAlbums.size)
        assertTrue(vm.st().musicTracks.isNotEmpty())
    }

    @Test
    fun liveLoadTuneScheduleCancel() {
        val vm = signedIn()
        vm.loadLive()
        await("live") { vm.st().liveGuide.isNotEmpty() }
        assertEquals(listOf("Stand-in News", "Nature One", "Little Harbor"), vm.st().liveChannels.map { it.title })
        var url: String? = null
        vm.tuneChannel(vm.st().liveChannels.first()) { u, _ -> url = u }
        await("tune") { url != null }
        assertTrue(url!!.startsWith(server.base))
        // Takes the first guide program, across all channels, that has a key.
        val program = vm.st().liveGuide.values.flatten().first { it.key != null }
        vm.scheduleProgram(program)
        await("scheduled") { vm.st().liveSubs.isNotEmpty() }
        assertEquals("Scheduled ${program.title}", vm.st().liveStatus)
        vm.cancelLiveSub(vm.st().liveSubs.first().id)
        await("cancelled") { vm.st().liveStatus == "Cancelled" }
        assertTrue(vm.st().liveSubs.isEmpty())
    }

    @Test
    fun musicLoadArtistAlbumAndPlayAQueue() {
        val vm = signedIn()
        vm.loadMusic()
        await("music") { vm.st().dest == Dest.Music && !vm.st().musicLoading && vm.st().musicArtists.isNotEmpty() }
        // Loading music fills all four tabs: artists, albums, recent and playlists.
        assertEquals(setOf("artists", "albums", "recent", "playlists"), vm.st().musicLoadedTabs)
        assertTrue(vm.st().musicPlaylists.isNotEmpty())
        vm.openMusicItem(vm.st().musicArtists.first { it.title == "Northern Static" })
        await("artist") { vm.st().dest == Dest.Artist }
        vm.openMusicItem(vm.st().artistAlbums.first { it.title == "Signal Fires" })
        await("album") { vm.st().dest == Dest.Album && vm.st().musicTracks.size == 3 }
        // The playback service is created before the queue plays; app.musicService must then hold
        // a player whose current track is 321, the one at index 1.
        val service = Robolectric.buildService(MusicPlaybackService::class.java).create()
        vm.playMusicQueue(vm.st().musicTracks, 1)
        await("now playing") { vm.st().musicTab == "np" }
        assertEquals("321", app.musicService.get()!!.current()?.id)
        // Leaving Now Playing returns to the album with the playing track focused.
        vm.leaveNowPlaying()
        assertEquals(Dest.Album, vm.st().dest)
        assertEquals("321", vm.st().focusTrackId)
        service.destroy()
    }

    @Test
    fun backFromEachScreenAndFalseAtHome() {
        val vm = signedIn()
        // Each of these screens returns to Home on one back press, and the press is reported as
        // handled.
        for (d in listOf(Dest.Settings, Dest.Live, Dest.Music, Dest.Search, Dest.About, Dest.Report, Dest.Customize)) {
            vm.go(d)
            assertTrue(d.name, vm.onBackPressed())
            assertEquals(d.name, Dest.Home, vm.st().dest)
        }
        vm.go(Dest.Library)
        // At the Nav library level, back leaves the library for Home.
        vm.noteLibraryLevel(dev.alvato.tv.ui.DpadPolicy.LibraryLevel.Nav)
        assertTrue(vm.onBackPressed())
        assertEquals(Dest.Home, vm.st().dest)
        vm.go(Dest.Settings)
        vm.go(Dest.Report)
        // Report opened from Settings goes back to Settings, not Home.
        vm.onBackPressed()
        assertEquals(Dest.Settings, vm.st().dest)
        vm.goHome()
        // At Home the first back press only sets homeFocusTop and is handled; the second returns
        // false.
        assertTrue(vm.onBackPressed())
        assertTrue(vm.homeFocusTop.value)
        assertFalse(vm.onBackPressed())
    }

    @Test
    fun updateOfferedDownloadedAndDismissed() {
        val vm = signedIn()
        await("offer") { vm.st().updateAvailable != null }
        assertEquals("1.0.3", vm.st().updateAvailable!!.versionName)
        vm.startUpdateDownload()
        // The download ends by starting the installer, which shows up as the next started activity
        // with the APK MIME type.
        await("installer") { shadowOf(app).peekNextStartedActivity() != null }
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        vm.dismissUpdatePrompt()
        await("dismissed") { vm.st().updateAvailable == null }
        // Dismissing records the offered version in prefs.
        assertEquals("1.0.3", runBlocking { app.prefs.dismissedUpdateVersion() })
    }

    @Test
    fun demoModeServesItsOwnItems() {
        val vm = newVm()
        vm.enterDemo()
        // A fresh model with no saved session enters demo mode and gets three home rows.
        await("demo") { vm.st().homeRows.size == 3 }
        assertTrue(vm.st().demoMode)
        vm.openItem(vm.demoItems().first { it.type == "show" })
        await("demo show") { vm.st().dest == Dest.Detail }
        // Opening the demo show selects Beyond the Void as the episode to play.
        assertEquals("Beyond the Void", vm.st().playEpisode?.title)
        vm.search("star")
        await("demo search") { vm.st().searchQuery == "star" && !vm.st().loading }
        // Demo search matches within the demo items only, so star finds just Starfall.
        assertEquals(listOf("Starfall"), vm.st().searchResults.map { it.title })
    }
}
