/*
 * Drives LiveTvRepository against a StandIn server. It covers DVR and channel loading, the program
 * guide, scheduling and cancelling recordings, paged recordings, tuning, and HTTP errors. Each
 * instance starts its own server and repository, and stop() closes whichever server is current.
 * restartWith swaps in a server built from edited JSON data and rebuilds the repository on it. The
 * helpers chain the calls in the order the repository needs: DVRs first, then a DVR's channels,
 * then the guide for the DVR's EPG identifier and those channels.
 */
package dev.alvato.tv.live

import android.app.Application
import dev.alvato.tv.StandInRule
import dev.alvato.tv.data.AppPrefs
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.StandIn

/** Live TV through LiveTvRepository against the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveTvRepositoryTest {
    /**
     * One client, shared by the repository and by the direct request for a play URL.
     */
    private val http = OkHttpClient()
    private var server = StandIn.start()
    private var repo = repoFor(server)

    @After fun stop() = server.close()

    /** As AlvaToApp builds and binds it. */
    private fun repoFor(s: StandIn) = LiveTvRepository(http, AppPrefs(RuntimeEnvironment.getApplication()), null, null)
        .apply { bind(s.base, s.accessToken) }

    /** Restarts the stand-in on a copy of its data changed by [edit]. */
    private fun restartWith(edit: (JSONObject) -> Unit) {
        // The old server closes first. The new one replaces it in the field, so the @After close
        // applies to it.
        server.close()
        server = StandInRule.startWith(edit)
        // Rebuilt because a repository stays bound to the base and token it was given.
        repo = repoFor(server)
    }

    private suspend fun channels(): List<LiveChannel> = repo.loadChannels(repo.loadDvrs().first().id)

    private suspend fun newsNow(): LiveProgram {
        val dvr = repo.loadDvrs().first()
        val news = channels().first { it.title == "Stand-in News" }
        // The guide maps each channel id to that channel's programs. The first program is the one
        // airing now, as assignsTheGuideToItsChannels checks.
        return repo.loadGuide(dvr.epgIdentifier, listOf(news)).getValue(news.id).first()
    }

    @Test
    fun loadsTheDvrWithItsEpgAndChannelMappings() = runBlocking {
        val dvr = repo.loadDvrs().single()
        assertEquals("Stand-in Tuner", dvr.title)
        assertEquals("epg.standin:1", dvr.epgIdentifier)
        assertEquals(listOf("2.1", "4.1", "7.3"), dvr.channelMappings.map { it.deviceIdentifier })
    }

    @Test
    fun loadsChannelsInChannelNumberOrder() = runBlocking {
        // The channels are reversed in the server's data, so the order seen must come from sorting
        // by number, not from the response.
        restartWith { d ->
            val dvr = d.getJSONObject("dvr")
            val all = dvr.getJSONArray("channels")
            dvr.put("channels", JSONArray((all.length() - 1 downTo 0).map(all::get)))
        }
        val list = channels()
        assertEquals(listOf("2.1", "4.1", "7.3"), list.map { it.number })
        assertEquals(listOf("Stand-in News", "Nature One", "Little Harbor"), list.map { it.guideName() })
        // loadChannels keeps its result, and peekChannels returns that same list.
        assertEquals(list, repo.peekChannels())
    }

    @Test
    fun assignsTheGuideToItsChannels() = runBlocking {
        val list = channels()
        val guide = repo.loadGuide(repo.loadDvrs().first().epgIdentifier, list)
        val now = System.currentTimeMillis()
        val nature = guide.getValue(list.first { it.title == "Nature One" }.id)
        // Every program carries its channel's id, each list is sorted by start time, and each
        // channel's first entry spans the current time.
        assertTrue(nature.all { it.channelId == list[1].id && it.title in setOf("Rivers of the North", "Small Wonders") })
        assertEquals(nature.sortedBy { it.beginsAtMs }, nature)
        list.forEach { ch -> guide.getValue(ch.id).first().let { assertTrue(it.beginsAtMs <= now && now < it.endsAtMs) } }
        // peekGuide returns the guide that the last loadGuide built.
        assertEquals(guide, repo.peekGuide())
    }

    @Test
    fun schedulesAProgram() = runBlocking {
        val program = newsNow()
        repo.schedule(program.key!!)
        val sub = repo.loadSubscriptions().single()
        assertEquals(program.title, sub.title)
        assertEquals("Stand-in News", sub.channel)
    }

    @Test
    fun listsSubscriptionsWithTunerConflicts() = runBlocking {
        val dvr = repo.loadDvrs().first()
        val guide = repo.loadGuide(dvr.epgIdentifier, channels())
        // The current program on every channel is scheduled, and the subscriptions come back in
        // the guide's channel order.
        guide.values.forEach { repo.schedule(it.first().key!!) }
        val subs = repo.loadSubscriptions()
        assertEquals(guide.values.map { it.first().title }, subs.map { it.title })
        // The stand-in DVR has one tuner, so the second and third programs on now clash.
        assertEquals(listOf(false, true, true), subs.map { it.conflict })
    }

    @Test
    fun cancelsASubscription() = runBlocking {
        repo.schedule(newsNow().key!!)
        repo.cancelSubscription(repo.loadSubscriptions().single().id)
        assertTrue(repo.loadSubscriptions().isEmpty())
    }

    @Test
    fun pagesRecordings() = runBlocking {
        // Pages of one. Offset 0 gives the first of 2 recordings and is not exhausted. Offset 1
        // gives the other one, with duration 1800, and is exhausted.
        val first = repo.loadRecordings(0, 1)
        assertEquals(listOf("Rivers of the North"), first.items.map { it.title })
        assertEquals(2, first.totalSize)
        assertFalse(first.exhausted)
        val second = repo.loadRecordings(1, 1)
        assertEquals("Stand-in News: Evening Edition", second.items.single().title)
        assertEquals(1800.0, second.items.single().duration, 0.0)
        assertTrue(second.exhausted)
    }

    @Test
    fun tunesToAPlayableStream() = runBlocking {
        val dvr = repo.loadDvrs().first()
        val news = channels().first()
        // tune returns the current program's title and a play URL made of the server base, the
        // session path and the token. Fetching that URL returns an HLS playlist, which starts with
        // #EXTM3U.
        val tuned = repo.tune(dvr.id, news)
        assertEquals(newsNow().title, tuned.title)
        assertTrue(tuned.playUrl, tuned.playUrl.startsWith(server.base + tuned.sessionPath + "?X-Plex-Token="))
        http.newCall(Request.Builder().url(tuned.playUrl).build()).execute().use {
            assertTrue(it.isSuccessful)
            assertTrue(it.body!!.string().startsWith("#EXTM3U"))
        }
    }

    @Test
    fun httpErrorsAndAServerWithoutTuner() = runBlocking {
        val news = channels().first()
        // An unknown DVR id or subscription id throws with a message starting "HTTP 404: ", and a
        // refused token gives "HTTP 401: ". Data with no dvr entry yields an empty list rather
        // than an error.
        val tune = runCatching { repo.tune("9", news) }.exceptionOrNull()
        assertTrue("$tune", tune?.message!!.startsWith("HTTP 404: "))
        val cancel = runCatching { repo.cancelSubscription("77") }.exceptionOrNull()
        assertTrue("$cancel", cancel?.message!!.startsWith("HTTP 404: "))
        repo.bind(server.base, "not-a-token")
        assertTrue(runCatching { repo.loadDvrs() }.exceptionOrNull()?.message!!.startsWith("HTTP 401: "))
        restartWith { it.remove("dvr") }
        assertTrue(repo.loadDvrs().isEmpty())
    }
}
