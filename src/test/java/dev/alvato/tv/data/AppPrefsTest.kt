/*
 * Exercises AppPrefs and StreamPrefs on Robolectric's application context, writing through the
 * DataStore and reading the values back. It covers the session and server fields, recent searches,
 * the home library layout, and stream choices saved per title or per show. Each test runs in
 * runBlocking because the prefs API suspends. The @Before clear resets the store that all tests
 * share.
 */
package dev.alvato.tv.data

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppPrefsTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = AppPrefs(context)

    /** The store outlives a test (one DataStore per file and process), so each test starts from an empty one. */
    @Before fun empty() = runBlocking { context.dataStore.edit { it.clear() }; Unit }

    @Test
    fun sessionRoundTripAndSignOut() = runBlocking {
        prefs.saveAuth("acct", "Sam")
        // A host with no scheme and a trailing slash is stored as an http URL without the slash.
        // With no server token passed, pmsToken falls back to the account token.
        prefs.saveServer("10.0.0.5:32400/", "Den", "srv1", null, "{}")
        assertEquals("http://10.0.0.5:32400", prefs.serverBase())
        assertEquals("acct", prefs.pmsToken())
        // Saving again with a server token makes pmsToken return that token instead.
        prefs.saveServer("10.0.0.5:32400", "Den", "srv1", "pms")
        assertEquals("pms", prefs.pmsToken())
        val cid = prefs.clientId()
        // clearSession empties the token and the server base but leaves the client id unchanged.
        prefs.clearSession()
        assertEquals("" to "", prefs.token() to prefs.serverBase())
        assertEquals(cid, prefs.clientId())
    }

    @Test
    fun recentSearchesAndHomeLayout() = runBlocking {
        // Entries are trimmed, and a blank one is dropped. Case-insensitive duplicates collapse
        // into the newest spelling at the front, so foo, Bar, FOO gives FOO then Bar.
        listOf("foo", "Bar", "FOO ", " ").forEach { prefs.pushRecentSearch(it) }
        assertEquals(listOf("FOO", "Bar"), prefs.recentSearches().take(2))

        // The later ensureHomePrefs with fewer libraries leaves the saved order, the hidden set
        // and the continue-watching flag alone. Library 9 from the first call ends up hidden from
        // the menu without being set here.
        prefs.ensureHomePrefs(listOf("1" to "Movies", "2" to "Shows", "9" to "Prerolls"))
        prefs.setHomeOrder(listOf("2", "1"), setOf("1"), continueWatching = false)
        prefs.ensureHomePrefs(listOf("1" to "Movies"))
        assertEquals(listOf("2", "1"), prefs.homeLibraryOrder())
        assertEquals(setOf("1") to false, prefs.homeHidden() to prefs.continueWatchingEnabled())
        assertEquals(setOf("9"), prefs.menuHiddenLibraries())
    }

    @Test
    fun streamChoicePerTitleAndShow() = runBlocking {
        val streams = StreamPrefs(context)
        // A choice saved with a show id applies to another episode of that show. One saved for the
        // episode itself then wins over the show's. With neither found, the result is an empty
        // StreamPref.
        streams.save("ep1", "show1", StreamPref("a2", null))
        assertEquals(StreamPref("a2", null), streams.get("ep2", "show1"))
        streams.save("ep2", null, StreamPref(null, "s5"))
        assertEquals(StreamPref(null, "s5"), streams.get("ep2", "show1"))
        assertEquals(StreamPref(), streams.get("movie", null))
    }
}
