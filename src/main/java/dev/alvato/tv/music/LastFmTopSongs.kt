package dev.alvato.tv.music

import dev.alvato.tv.data.AppPrefs
import dev.alvato.tv.data.PlexItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

/**
 * Top-song lookup for an artist via Last.fm, cross-referenced with the
 * user's own Plex library. Falls back to popularity-by-Plex-rating when
 * no Last.fm API key is configured.
 */
class LastFmTopSongs(
    private val http: OkHttpClient,
    private val prefs: AppPrefs,
) {

    // No Last.fm API key is bundled, so this is always false.
    fun hasApiKey(): Boolean = "".isNotBlank()

    /**
     * Result of a top-songs lookup. [source] is a short human label
     * ("Last.fm", "Last.fm (cached)", "Plex popularity", "Your plays").
     */
    data class Result(val tracks: List<PlexItem>, val source: String)

    suspend fun topSongs(artistName: String, owned: List<PlexItem>): Result = withContext(Dispatchers.IO) {
        val key = "".trim()
        if (key.isBlank()) return@withContext plexPopularity(owned)
        // Cached chart titles for this artist are re-matched against the
        // current `owned` set instead of calling Last.fm again.
        val cacheKey = artistName.trim().lowercase()
        val cached = prefs.getTopSongsCache(cacheKey)
        if (cached != null) {
            val matched = matchOwned(cached, owned)
            return@withContext if (matched.isNotEmpty()) Result(matched, "Last.fm (cached)")
            else plexPopularity(owned)
        }
        // This runs after the cache check, so cache hits never consume a call. If no call is
        // allowed, Plex ranking is used.
        if (!prefs.tryConsumeLastFmCall()) return@withContext plexPopularity(owned)

        // Any failure, whether network or JSON parsing, becomes an empty list and falls back to
        // the Plex ranking.
        val chartTitles = try {
            fetchLastFm(artistName, key)
        } catch (e: Throwable) {
            emptyList()
        }
        // Empty results are never cached, so the next lookup tries Last.fm again.
        if (chartTitles.isEmpty()) return@withContext plexPopularity(owned)
        // Titles are cached rather than items, so later library changes are matched on reuse.
        prefs.putTopSongsCache(cacheKey, chartTitles)

        val matched = matchOwned(chartTitles, owned)
        return@withContext if (matched.isNotEmpty()) Result(matched, "Last.fm")
        else plexPopularity(owned)
    }

    /** Last.fm `artist.getTopTracks` — returns up to 25 titles. */
    private fun fetchLastFm(artistName: String, apiKey: String): List<String> {
        val url = HttpUrl.Builder()
            .scheme("https")
            .host("ws.audioscrobbler.com")
            .addPathSegment("2.0")
            .addQueryParameter("method", "artist.getTopTracks")
            .addQueryParameter("artist", artistName)
            .addQueryParameter("api_key", apiKey)
            .addQueryParameter("format", "json")
            .addQueryParameter("limit", "25")
            .build()
        val req = Request.Builder().url(url).get().header("User-Agent", "AlvaToTV/1.0").build()
        http.newCall(req).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            if (body.isBlank()) return emptyList()
            val root = JSONObject(body)
            // An error payload is treated like no chart.
            if (root.has("error")) return emptyList()
            val tracks = root.optJSONObject("toptracks")?.optJSONArray("track") ?: return emptyList()
            val out = mutableListOf<String>()
            for (i in 0 until tracks.length()) {
                val t = tracks.optJSONObject(i) ?: continue
                val name = t.optString("name", "").takeIf { it.isNotBlank() } ?: continue
                out.add(name)
            }
            return out
        }
    }

    /**
     * Ranks owned tracks by Plex's own popularity signals (rating count
     * first, play count second), or by play count alone when no track
     * has a rating count.
     */
    private fun plexPopularity(owned: List<PlexItem>): Result {
        // A null rating count counts as zero.
        val withCount = owned.any { (it.ratingCount ?: 0) > 0 }
        if (withCount) {
            val ranked = owned
                .sortedWith(compareByDescending<PlexItem> { it.ratingCount ?: 0 }.thenByDescending { it.viewCount })
                .take(20)
            return Result(ranked, "Plex popularity")
        }
        // An empty `owned` list yields an empty result labelled "Your plays".
        val ranked = owned.sortedByDescending { it.viewCount }.take(20)
        return Result(ranked, "Your plays")
    }

    companion object {
        /**
         * Best-effort match between Last.fm chart titles and Plex library
         * items. Normalizes (case + punctuation) and ignores bracketed
         * suffixes like "(Remastered)" or "[Live]"; when no exact key
         * matches, a key containing or contained in the title is used.
         * Each owned item appears at most once.
         */
        fun matchOwned(chartTitles: List<String>, owned: List<PlexItem>): List<PlexItem> {
            val ownedKeys = owned.groupBy { normTitle(it.title) }
            return chartTitles.mapNotNull { t ->
                val k = normTitle(t)
                // An exact normalized match wins first. Otherwise the first owned key, in library
                // order, that contains the title or is contained in it is used. An empty key never
                // matches by containment.
                ownedKeys[k]?.firstOrNull()
                    ?: ownedKeys.entries.firstOrNull { (key, _) ->
                        key == k || (key.isNotEmpty() && k.isNotEmpty() && (key.contains(k) || k.contains(key)))
                    }?.value?.firstOrNull()
            }.distinct()
        }

        /**
         * For example, "Song Name (Remastered)" becomes "song name" and "Don't Stop!" becomes "don
         * t stop".
         */
        fun normTitle(s: String): String {
            return s.lowercase()
                .replace(Regex("\\s*[\\[\\(].*?[\\]\\)]"), "")  // strip "(Remastered)", "[Live]", feat. notes
                .replace(Regex("[^a-z0-9]+"), " ")
                .trim()
        }
    }
}
