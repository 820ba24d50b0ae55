package dev.alvato.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import q3.c_2

/**
 * Plex PIN flow, token and library/metadata/playback calls.
 */
class PlexRepository {

    var token: String? = null
    var base: String = "https://plex.tv"  // PMS origin
    private val http = OkHttpClient()

    private val prefs = AppPrefs()

    // ---- PIN create ----
    suspend fun createPin(): PinSession? {
        val body = withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("https://plex.tv/api/v2/pins?strong=false")
                .post(ByteArray(0).toRequestBody())
            for ((key, value) in plexHeaders(null)) {
                request.addHeader(key, value)
            }
            http.newCall(request.build()).execute().use { response ->
                val text = response.body?.string() ?: ""
                // Throws IllegalStateException with at most 80 characters of the body, instead of
                // returning null.
                check(response.isSuccessful) { "PIN create HTTP ${response.code}: ${text.take(80)}" }
                c_2(text)
            }
        }
        return PinParser.parsePinSession(body)
    }

    // ---- Playback decision ----
    suspend fun decidePlay(item: PlexItem, viewOffsetMs: Long, preset: QualityPreset,
                           audioId: String?, subId: String?): PlayDecision {
        // A 32-character hex UUID with dashes removed, cut to 24 characters; the same id goes into
        // either decision.
        val sessionId = java.util.UUID.randomUUID().toString().replace("-", "").take(24)
        val sub = item.subs.firstOrNull { it.id == subId }
        // A subtitle id of "0" means no subtitles; other subtitles must be switchable in the player.
        val skipSubs = subId != null && subId != "0" && (sub == null || !SubtitleSelect.switchInPlayer(sub))
        if (preset.preferDirect && canDirectPlay(item)) {
            // direct play only when no audio is chosen, or the chosen track is selected or the only one
            val audioOk = audioId == null || item.audios.firstOrNull { it.id == audioId && (it.selected || item.audios.size == 1) } != null
            if (audioOk && !skipSubs && item.partKey != null) {
                return PlayDecision(directPlayUrl(item.partKey), "direct", item.mediaIndex, viewOffsetMs, sessionId)
            }
        }
        // Used when the preset leaves it null.
        val br = preset.maxBitrate ?: 20000
        val res = preset.resolution ?: "1920x1080"
        val url = hlsTranscodeUrl(item.id, br, res, viewOffsetMs, audioId, subId, item.mediaIndex, sessionId, item.partId)
        return PlayDecision(url, "hls", item.mediaIndex, viewOffsetMs, sessionId)
    }

    // ---- helpers ----
    fun directPlayUrl(partKey: String): String {
        val b = base + partKey
        // Throws IllegalArgumentException if base plus partKey is not a valid URL. A null token
        // adds the parameter name with no value.
        return b.toHttpUrl().newBuilder().addQueryParameter("X-Plex-Token", token).build().toString()
    }

    // ---- Thumbnail indexes ----
    suspend fun fetchBifIndexes(partId: String): List<Pair<Long, String>> {
        return withContext(Dispatchers.IO) {
            // Any exception yields an empty list rather than propagating.
            runCatching {
                val c = getJson(pms("/library/parts/$partId/indexes/sd"))
                val mc0 = mc(c).k("Indexes") ?: mc(c).k("Metadata") ?: c.k("indexes") ?: return@runCatching emptyList()
                (0 until mc0.d.size).mapNotNull { i ->
                    val node = mc0.c(i)
                    // Falls back to "time", then -1. Entries with a negative index or a blank
                    // thumb are dropped.
                    val rawIndex = node.m("index", node.m("time", -1L))
                    val rawThumb = node.o("thumb", node.o("key", ""))
                    if (rawIndex < 0 || rawThumb.isBlank()) return@mapNotNull null

                    val index = rawIndex
                    // Absolute http(s) thumbs are kept as given; others become 320x180 thumbnail
                    // URLs, and a null result drops the entry.
                    val thumb = if (rawThumb.startsWith("http")) rawThumb else thumbUrl(rawThumb, 320, 180)
                        ?: return@mapNotNull null
                    index to thumb
                }
            }.getOrDefault(emptyList())
        }
    }

    // ---- Account ----
    suspend fun fetchUser(): PlexUser {
        // The in-memory token wins over the stored one. With neither, this throws
        // IllegalStateException.
        val tok = token ?: prefs.token() ?: error("Not signed in")
        // Prefer the title, fall back to the username.
        val c = getJson("https://plex.tv/api/v2/user", tok)
        val name = c.o("title", "").ifBlank { c.o("username", "") }.ifBlank { null }
        return PlexUser(name, c.o("thumb", "").ifBlank { null })
    }

    // ---- Jump index ----
    suspend fun firstCharacters(sectionId: String, unwatched: Boolean, genre: String?): List<Pair<String, Int>> {
        // "unwatched" is sent only when true. A null or blank genre is omitted.
        val params = buildMap { if (unwatched) put("unwatched", "1"); if (!genre.isNullOrBlank()) put("genre", genre) }
        val c = getJson(pms("/library/sections/$sectionId/firstCharacter", params))
        val items = JsonUtil.array(mc(c), "Directory")
        return JumpIndex.normalise((0 until items.d.size).map { val e = items.c(it); e.o("title", "") to e.j(0, "size") })
    }
}
