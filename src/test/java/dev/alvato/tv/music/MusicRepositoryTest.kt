/*
 * Tests MusicRepository and LastFmTopSongs against a StandIn server. It covers sections and artist
 * paging, albums and tracks, playlists, jump letters, the disk cache, stream URLs, lyrics from the
 * server and from the lyrics service, popularity ranking, and collage art for artists. Each test
 * starts a server and puts its base in the alvato.standin system property before building a client
 * with the StandInHosts interceptor, and stop() clears the property and closes the server. newRepo
 * always uses the same cache folder, so a second repository can be checked against what the first
 * one stored.
 */
package dev.alvato.tv.music

import android.app.Application
import dev.alvato.tv.StandInHosts
import dev.alvato.tv.data.AppPrefs
import dev.alvato.tv.data.PlexItem
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.StandIn

/** Music data against the stand-in server (stubs/server): library section 3, artists 300/301. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MusicRepositoryTest {
    private lateinit var server: StandIn
    private lateinit var http: OkHttpClient
    private lateinit var prefs: AppPrefs
    private lateinit var repo: MusicRepository

    /** Built as AlvaToApp builds it, plus the interceptor that sends the lyrics host to the stand-in. */
    private fun newRepo() = MusicRepository(http, prefs).apply {
        // A fixed folder under the app cache, shared by every repository from newRepo; the cache
        // tests rely on this.
        cacheDir = File(RuntimeEnvironment.getApplication().cacheDir, "music")
        bind(server.base, server.accessToken)
    }

    @Before fun start() {
        server = StandIn.start()
        System.setProperty("alvato.standin", server.base)
        // One client with long timeouts and followed redirects, used by both the repository and
        // status().
        http = OkHttpClient.Builder().addInterceptor(StandInHosts)
            .connectTimeout(20L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS).followRedirects(true).build()
        prefs = AppPrefs(RuntimeEnvironment.getApplication())
        repo = newRepo()
    }

    @After fun stop() {
        System.clearProperty("alvato.standin")
        server.close()
    }

    private fun titles(items: List<PlexItem>) = items.map { it.title }

    @Test fun artistsPageAndNextPage() = runBlocking {
        assertEquals(listOf("3" to "Music"), repo.musicSections())
        // Pages of one artist. The first reports totalSize 2 and is not exhausted, and nextStart
        // fetches the second, which is exhausted.
        val first = repo.artists("3", 0, 1)
        assertEquals(listOf("Mara Quill"), titles(first.items))
        assertEquals(2, first.totalSize)
        assertFalse(first.exhausted)
        val next = repo.artists("3", first.nextStart, 1)
        assertEquals(listOf("Northern Static"), titles(next.items))
        assertTrue(next.exhausted)
    }

    @Test fun albumsOfAnArtistMerged() = runBlocking {
        // Ids are sorted before comparing, so the order is not part of the rule, but each album
        // must have type album and a thumb.
        val albums = repo.albumsForArtist("300")
        assertEquals(listOf("310", "311"), albums.map { it.id }.sorted())
        assertEquals(setOf("Signal Fires", "Low Tide Radio"), titles(albums).toSet())
        assertTrue(albums.all { it.type == "album" && it.thumb != null })
    }

    @Test fun albumTracks() = runBlocking {
        val tracks = repo.tracksOf("310")
        assertEquals(listOf("Static Bloom", "Harbor Frequency", "Slow Satellites"), titles(tracks))
        // A track carries the artist in showTitle, the album in tagline, a duration of 214, and a
        // partKey under /library/parts/.
        val t = tracks.first()
        assertEquals("Northern Static", t.showTitle)
        assertEquals("Signal Fires", t.tagline)
        assertEquals(214.0, t.duration, 0.001)
        assertTrue(t.partKey!!.startsWith("/library/parts/"))
    }

    @Test fun playlistAndItsTracks() = runBlocking {
        val lists = repo.playlists()
        assertEquals(listOf("Evening Mix"), titles(lists))
        assertEquals(3, lists.single().leafCount)
        assertEquals(listOf("Harbor Frequency", "Orchard Light", "Tide Tables"), titles(repo.playlistItems(lists.single().id)))
    }

    @Test fun jumpLetters() = runBlocking {
        // The second argument selects which kind of item is counted, so 8 and 9 give different
        // letters for the same section, each with its count.
        assertEquals(listOf("M" to 1, "N" to 1), repo.firstCharacters("3", 8))
        assertEquals(listOf("G" to 1, "L" to 1, "S" to 1), repo.firstCharacters("3", 9))
    }

    @Test fun diskCacheReadBack() = runBlocking {
        // Each list is fetched once to fill the disk cache, and then the server closes so only
        // disk can answer.
        repo.musicSections(); repo.artists("3"); repo.albums("3"); repo.playlists()
        server.close()
        // A fresh repository on the same server paints from disk alone.
        val cold = newRepo()
        assertEquals(listOf("3" to "Music"), cold.cachedSections())
        assertEquals(listOf("Mara Quill", "Northern Static"), titles(cold.cachedArtists("3")!!.items))
        assertEquals(3, cold.cachedAlbums("3")!!.items.size)
        assertEquals(listOf("Evening Mix"), titles(cold.cachedPlaylists()!!))
        // Cached lists are kept per sort. The albums were fetched without one, so asking for
        // addedAt:desc finds nothing.
        assertNull(cold.cachedAlbums("3", "addedAt:desc"))
    }

    /**
     * Fetches a URL and returns its status code and Content-Type.
     */
    private fun status(url: String) = http.newCall(Request.Builder().url(url).build()).execute().use { it.code to it.header("Content-Type") }

    @Test fun trackStreamUrlDirectAndTranscode() = runBlocking {
        val track = repo.tracksOf("310").first()
        val direct = repo.playUrl(track)
        // With a partKey the track plays directly, at the base plus partKey with the token as a
        // query parameter.
        assertEquals(server.base + track.partKey + "?X-Plex-Token=" + server.accessToken, direct)
        assertEquals(200, status(direct).first)
        // Without a partKey, the URL points at the universal music transcoder for the track's
        // URL-encoded metadata path at musicBitrate 320, and the server answers with audio/mpeg.
        val transcode = repo.playUrl(track.copy(partKey = null))
        assertTrue(transcode, transcode.startsWith(server.base + "/music/:/transcode/universal/start.mp3?path=%2Flibrary%2Fmetadata%2F320&"))
        assertTrue(transcode.contains("musicBitrate=320"))
        assertEquals(200 to "audio/mpeg", status(transcode))
    }

    @Test fun lyricsFromTheServersLyricStream() = runBlocking {
        // This track's lyrics come from the server, and 12,000 ms falls under the second synced
        // line.
        val lyrics = repo.lyricsFor(repo.tracksOf("310")[0])!!
        assertEquals("Plex", lyrics.source)
        assertEquals(5.0 to "Static in the morning", lyrics.synced.first())
        assertEquals(1, LyricsParser.activeIndex(lyrics.synced, 12_000))
    }

    @Test fun xmlLyricsKeepEachLinesOffsetPastAnEmptyLine() {
        // startOffset is in milliseconds, so 900 becomes 0.9 s. A Line with no Span still gives an
        // entry with empty text, so the next line keeps its own offset.
        val xml = """<Lyrics><Line startOffset="0"/><Line startOffset="900"><Span text="First light"/></Line></Lyrics>"""
        assertEquals(listOf(0.0 to "", 0.9 to "First light"), LyricsParser.fromPlexResponse(200, "text/xml", xml)!!.synced)
    }

    @Test fun lyricsFromTheLyricsServiceSyncedAndPlain() = runBlocking {
        // These tracks get their lyrics from LRCLIB: synced lines where it has them, and otherwise
        // plain text with an empty synced list.
        val synced = repo.lyricsFor(repo.tracksOf("310")[1])!!
        assertEquals("LRCLIB", synced.source)
        assertEquals(4.0 to "Tune me in past midnight", synced.synced.first())
        val plain = repo.lyricsFor(repo.tracksOf("312")[0])!!
        assertTrue(plain.synced.isEmpty())
        assertTrue(plain.plain!!.startsWith("Morning in the orchard"))
    }

    @Test fun topSongsByPopularity() = runBlocking {
        // The ranking here comes from the server's popularity. The first three tracks come out in
        // that order, and all five of the artist's tracks are kept.
        val result = LastFmTopSongs(http, prefs).topSongs("Northern Static", repo.allLeavesTracks("300"))
        assertEquals("Plex popularity", result.source)
        assertEquals(listOf("Harbor Frequency", "Static Bloom", "Slow Satellites"), titles(result.tracks).take(3))
        assertEquals(5, result.tracks.size)
    }

    @Test fun artistWithoutArtGetsACollageOfItsAlbums() = runBlocking {
        // The thumb is cleared so the artist needs art, and the result is a collage: string that
        // splits on | into two parts.
        val artist = repo.artists("3").items.first { it.id == "300" }.copy(thumb = null)
        val art = repo.enrichArtistArt(listOf(artist)).single().art!!
        assertTrue(art, art.startsWith("collage:") && art.split('|').size == 2)
        // Remembered: with the server gone, a new repository answers from the artist-art cache file.
        server.close()
        assertEquals(art, newRepo().enrichArtistArt(listOf(artist)).single().art)
    }

    @Test fun failuresFallBackQuietly() = runBlocking {
        // No lyrics anywhere (an instrumental on the lyrics service) is null, not an error.
        assertNull(repo.lyricsFor(repo.tracksOf("312")[1]))
        // An unknown artist has no albums; an unknown album's request fails.
        assertTrue(repo.albumsForArtist("9999").isEmpty())
        // An unknown album makes tracksOf fail, while an unknown artist only gives an empty list.
        assertTrue(runCatching { repo.tracksOf("9999") }.isFailure)
        // A wrong token is refused by the server.
        repo.bind(server.base, "wrong")
        assertTrue(runCatching { repo.playlists() }.isFailure)
    }
}
