/*
 * Runs PlexRepository and ServerPicker over HTTP against the server that StandInRule starts. It
 * covers PIN sign-in, server listing and connection picking, library paging and search, watched
 * state, play decisions and error mapping. bound() points the repository at that server with its
 * token before any library call. Tests that sign in save the auth into AppPrefs, and the account
 * calls such as listServers run after that save.
 */
package dev.alvato.tv.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import dev.alvato.tv.StandInRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlexRepositoryTest {
    @get:Rule val standIn = StandInRule()
    /**
     * Getters rather than stored values, so each access reads the rule's current server and
     * client.
     */
    private val server get() = standIn.server
    private val http get() = standIn.http
    private val prefs = AppPrefs(ApplicationProvider.getApplicationContext())
    /**
     * Lazy, so the repository is built on its first use inside a test rather than when the
     * instance is created.
     */
    private val plex by lazy { PlexRepository(http, prefs) }

    private fun bound() = plex.apply { setServer(server.base, server.accessToken) }

    @Test
    fun pinSignInThenServerPick() = runBlocking {
        // Polling before the PIN is linked yields an empty PinAuth. After linkPin with its code,
        // the same poll returns the token and title.
        val pin = plex.createPin()
        assertEquals(PinAuth(null, null), plex.pollPin(pin.id))
        standIn.linkPin(pin.code)
        val auth = plex.pollPin(pin.id)
        assertEquals("Sam Viewer", auth.title)
        prefs.saveAuth(auth.token!!, auth.title)

        val srv = plex.listServers().single()
        assertTrue(srv.owned)
        // A local connection that answers nothing comes first; the picker skips it for the live one.
        val dead = PlexConnection(uri = "http://127.0.0.1:1", local = true, relay = false, address = "127.0.0.1", port = 1)
        // The dead connection on port 1 comes first in the list. The picker still returns the
        // server's own base and reports the local-http route.
        val picked = ServerPicker.pick(http, srv.copy(connections = listOf(dead) + srv.connections), auth.token!!, prefs.clientId())
        assertEquals(server.base, picked.baseUrl)
        assertEquals("local-http", picked.via)
    }

    @Test
    fun unknownOrExpiredPinReadsAsExpired() = runBlocking {
        // A negative lifetime makes the new PIN already expired. Polling it, or polling an id that
        // was never issued, fails with the message "expired".
        server.pinSeconds = -1
        val pin = plex.createPin()
        val err = runCatching { plex.pollPin(pin.id) }.exceptionOrNull()
        assertEquals("expired", err?.message)
        assertEquals("expired", runCatching { plex.pollPin(987654) }.exceptionOrNull()?.message)
    }

    @Test
    fun aTokenPlexRefusesFailsTheServerListAsASignInError() = runBlocking {
        // A token the account service refuses makes listServers throw an error that Friendly maps
        // to the sign-in sentence.
        prefs.saveAuth("not-a-token", "Nobody")
        val err = runCatching { plex.listServers() }.exceptionOrNull()
        assertEquals("Plex didn't accept this sign-in. Try signing in again.", Friendly.message(err))
    }

    @Test
    fun libraryPagesAndSearch() = runBlocking {
        val movies = bound().videoSections().first { it.type == "movie" }
        // Pages of 3 sorted by title. The first page is not exhausted, nextStart continues it, and
        // the two pages together cover totalSize.
        val first = plex.sectionItems(movies.key, 0, 3, "titleSort:asc", false, null)
        assertEquals(listOf("A Long Way North", "Midnight Recipe", "Orbit Returns"), first.items.map { it.title })
        assertFalse(first.exhausted)
        val rest = plex.sectionItems(movies.key, first.nextStart, 3, "titleSort:asc", false, null)
        assertTrue(rest.exhausted)
        assertEquals(first.totalSize, first.items.size + rest.items.size)

        // A typed search matches anywhere in a title, and no match gives an empty list rather than
        // an error.
        val hits = plex.search("orbit", 0, 20, "movie").items.map { it.title }
        assertEquals(setOf("The Quiet Orbit", "Orbit Returns"), hits.toSet())
        assertTrue(plex.search("zzzz", 0, 20, "all").items.isEmpty())
    }

    @Test
    fun watchedStateAndContinueWatching() = runBlocking {
        val movie = bound().metadata("104")!!
        assertEquals(0, movie.viewCount)
        // Both calls report success and move viewCount between 1 and 0 as the server reports it
        // afterwards.
        assertTrue(plex.markWatched("104"))
        assertEquals(1, plex.metadata("104")!!.viewCount)
        assertTrue(plex.markUnwatched("104"))
        assertEquals(0, plex.metadata("104")!!.viewCount)

        assertTrue(plex.continueWatching().any { it.id == "101" })
        // Removal returns the HTTP status, and the item then drops out of Continue Watching.
        assertEquals(200, plex.removeFromContinueWatching("101"))
        assertFalse(plex.continueWatching().any { it.id == "101" })
    }

    @Test
    fun playDecisionDirectOrTranscode() = runBlocking {
        val movie = bound().metadata("101")!!
        // At original quality from 0, the part plays directly from the server base plus partKey.
        val direct = plex.decidePlay(movie, 0, QualityPresets.byId("original"), null, null)
        assertEquals("direct", direct.mode)
        assertTrue(direct.url.startsWith(server.base + movie.partKey))
        // The 4 Mbps preset forces HLS. The cap appears as maxVideoBitrate in kbps, and the 90,500
        // ms start becomes offset=90.500 seconds.
        val hls = plex.decidePlay(movie, 90_500, QualityPresets.byId("4mbps"), null, null)
        assertEquals("hls", hls.mode)
        assertTrue(hls.url, hls.url.contains("maxVideoBitrate=4000") && hls.url.contains("offset=90.500"))
        // A subtitle the player can't switch in itself goes through the transcoder.
        val sub = movie.subs.first()
        val burned = plex.decidePlay(movie.copy(subs = listOf(sub.copy(key = "/library/streams/9"))), 0, QualityPresets.byId("original"), null, sub.id)
        assertEquals("hls", burned.mode)
    }

    @Test
    fun httpErrorsAreNotFailover() = runBlocking {
        // A wrong token surfaces as an HTTP 401 message carrying the request path.
        plex.setServer(server.base, "wrong-token")
        val err = runCatching { plex.videoSections() }.exceptionOrNull()
        assertEquals("HTTP 401 /library/sections", err?.message)
    }
}
