package dev.alvato.tv.live

import dev.alvato.tv.data.AppPrefs
import dev.alvato.tv.data.JsonUtil
import dev.alvato.tv.data.PageResult
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.diag.DiagLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Plex DVR (live TV) client: DVRs, channel lineup, guide grid, recording subscriptions,
 * recordings and tuning. JSON containers, `X-Plex-Token` query auth, base URL bound at runtime.
 */
class LiveTvRepository(
    val http: OkHttpClient,
    private val prefs: AppPrefs,
    private var base: String?,
    private var token: String?,
) {
    // The last loaded DVRs, channels and guide. Channels and guide are painted from here before
    // the next refresh.
    private var dvrs: List<LiveDvr> = emptyList()
    @Volatile private var channels: List<LiveChannel>? = null
    @Volatile private var guide: Map<String, List<LiveProgram>>? = null

    /** Point the client at the paired server. */
    fun bind(baseUrl: String?, token: String?) {
        // Paths start with "/", so a trailing slash would double up in base + path.
        val b = baseUrl?.trimEnd('/')
        // Another server's DVRs, channels and guide are dropped.
        if (b != base) { dvrs = emptyList(); channels = null; guide = null }
        base = b
        this.token = token
    }

    fun peekChannels(): List<LiveChannel>? = channels

    fun peekGuide(): Map<String, List<LiveProgram>>? = guide

    /** The server's DVRs with their tuner's channel mappings; empty when it has no tuner. */
    suspend fun loadDvrs(): List<LiveDvr> {
        val list = JsonUtil.array(mc(getJson(pms("/livetv/dvrs"))), "Dvr")
        dvrs = (0 until list.length()).map { i ->
            val d = list.getJSONObject(i)
            val device = JsonUtil.firstObject(d, "Device")
            val maps = JsonUtil.array(device, "ChannelMapping")
            LiveDvr(
                id = d.optString("key"),
                title = d.str("title") ?: d.optString("lineupTitle"),
                epgIdentifier = d.str("epgIdentifier"),
                deviceUri = device?.str("uri"),
                lineup = d.str("lineup"),
                channelMappings = (0 until maps.length()).map { j ->
                    val m = maps.getJSONObject(j)
                    LiveChannelMapping(
                        channelKey = m.str("channelKey"),
                        deviceIdentifier = m.str("deviceIdentifier"),
                        lineupIdentifier = m.str("lineupIdentifier"),
                        // Plex writes "1"/"0"; a missing value counts as enabled.
                        enabled = m.optString("enabled", "1") !in setOf("0", "false"),
                    )
                },
            )
        }
        return dvrs
    }

    /**
     * The DVR's enabled channel mappings joined with the channels of its EPG lineup (title, call
     * sign, number, logo, grid key), in channel-number order.
     */
    suspend fun loadChannels(dvrId: String): List<LiveChannel> {
        val dvr = dvrs.firstOrNull { it.id == dvrId } ?: loadDvrs().first { it.id == dvrId }
        val lineup = JsonUtil.array(mc(getJson(pms("/${dvr.epgIdentifier}/lineups/dvr/channels"))), "Channel")
        val byIdentifier = (0 until lineup.length()).map { lineup.getJSONObject(it) }.associateBy { it.optString("identifier") }
        val list = dvr.channelMappings.filter { it.enabled }.map { m ->
            val c = byIdentifier[m.lineupIdentifier] ?: JSONObject()
            val number = c.str("channelVcn") ?: m.deviceIdentifier
            LiveChannel(
                id = m.channelKey ?: m.deviceIdentifier ?: m.lineupIdentifier.orEmpty(),
                dvrId = dvr.id,
                title = c.str("title") ?: c.str("callSign") ?: number.orEmpty(),
                callSign = c.str("callSign"),
                number = number,
                thumb = c.str("thumb"),
                tuneIds = listOfNotNull(m.deviceIdentifier, m.channelKey, number).distinct(),
                lineupIdentifier = m.lineupIdentifier,
                channelIdentifier = c.str("identifier"),
                channelKey = c.str("key") ?: m.channelKey,
                gridKey = c.str("gridKey"),
            )
        }.sortedWith(ChannelNumberComparator())
        channels = list
        return list
    }

    /**
     * Guide of [channels] from now to four hours ahead, keyed by channel id: one grid of the
     * whole EPG assigned to the channels by key; when that assigns nothing, each channel's own
     * grid (first 24 channels).
     */
    suspend fun loadGuide(epg: String?, channels: List<LiveChannel>): Map<String, List<LiveProgram>> {
        if (epg == null) return emptyMap()
        val now = System.currentTimeMillis()
        val endMs = now + 4 * 3_600_000L
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(now))
        val all = runCatching { parseGrid(mc(getJson(pms("/$epg/grid", mapOf("date" to date))))) }
            .getOrDefault(emptyList())
        var result = channels.associate { ch ->
            val keys = listOfNotNull(ch.gridKey, ch.channelKey, ch.channelIdentifier)
            ch.id to all.filter { p -> p.matchKeys.any { it in keys } && p.endsAtMs >= now && p.beginsAtMs <= endMs }
                .map { it.copy(channelId = ch.id) }
                .sortedWith(AssignGuideComparator())
        }
        if (result.values.all { it.isEmpty() }) result = guidePerChannel(channels, epg, date, now, endMs)
        guide = result
        return result
    }

    /**
     * Channels past the first 24 are absent from the returned map, not mapped to empty lists.
     */
    private suspend fun guidePerChannel(
        channels: List<LiveChannel>,
        epg: String,
        date: String,
        now: Long,
        endMs: Long,
    ): Map<String, List<LiveProgram>> = coroutineScope {
        // Guide grids are fetched for the first 24 channels only.
        channels
            .take(24)
            .map { channel ->
                async(Dispatchers.IO) {
                    // A channel with none of the three keys gets an empty list without any
                    // request.
                    val gridKey = channel.gridKey ?: channel.channelKey ?: channel.channelIdentifier
                        ?: return@async channel.id to emptyList<LiveProgram>()
                    // Any fetch or parse failure yields an empty list for that channel only; the
                    // other channels are unaffected.
                    val programs = runCatching {
                        val url = pms(
                            "/$epg/grid",
                            mapOf("channelGridKey" to gridKey, "date" to date),
                        )
                        val root = mc(getJson(url))
                        parseGrid(root)
                    }.getOrDefault(emptyList())
                        .map { it.copy(channelId = channel.id) }
                    // Keeps programs overlapping now..endMs with positive length; among duplicates
                    // by start and title, the first kept.
                    val filtered = programs
                        .filter { it.endsAtMs >= now && it.beginsAtMs <= endMs && it.endsAtMs > it.beginsAtMs }
                        .distinctBy { it.beginsAtMs to it.title }
                        .sortedBy { it.beginsAtMs }
                    channel.id to filtered
                }
            }
            .awaitAll()
            .toMap()
    }

    /** Scheduled recordings, each with the channel of its first airing. */
    suspend fun loadSubscriptions(): List<LiveSubscription> {
        val subs = JsonUtil.array(mc(getJson(pms("/media/subscriptions", mapOf("includeGrabs" to "1")))), "MediaSubscription")
        return (0 until subs.length()).map { i ->
            val s = subs.getJSONObject(i)
            val grabs = JsonUtil.array(s, "MediaGrabOperation")
            val meta = JsonUtil.firstObject(grabs.optJSONObject(0), "Metadata")
            LiveSubscription(
                id = s.optString("key"),
                title = s.str("title") ?: meta?.optString("title").orEmpty(),
                channel = JsonUtil.firstObject(meta, "Media")?.let { it.str("channelTitle") ?: it.str("channelCallSign") },
                summary = meta?.str("summary"),
                conflict = (0 until grabs.length()).any { grabs.getJSONObject(it).optString("status") == "conflict" },
            )
        }
    }

    /** A page of recorded programs (`totalSize` + `Metadata[]`), played by id. */
    suspend fun loadRecordings(start: Int, size: Int): PageResult {
        val c = mc(getJson(pms("/livetv/recordings", mapOf(
            "X-Plex-Container-Start" to start.toString(),
            "X-Plex-Container-Size" to size.toString(),
        ))))
        val ms = JsonUtil.array(c, "Metadata")
        val items = (0 until ms.length()).map { i ->
            val m = ms.getJSONObject(i)
            PlexItem(
                id = m.optString("ratingKey"),
                type = m.optString("type"),
                title = m.optString("title"),
                summary = m.str("summary"),
                year = m.optInt("year").takeIf { it > 0 },
                thumb = m.str("thumb"),
                art = m.str("art"),
                duration = m.optLong("duration") / 1000.0,
                viewOffset = m.optLong("viewOffset") / 1000.0,
            )
        }
        return PageResult(items, start, size, if (c.has("totalSize")) c.optInt("totalSize") else null)
    }

    /** Records the guide program [guideKey]: the server's template for it is posted back. */
    suspend fun schedule(guideKey: String) {
        val template = JsonUtil.firstObject(mc(getJson(pms("/media/subscriptions/template", mapOf("guid" to guideKey)))), "SubscriptionTemplate")
        val sub = JsonUtil.firstObject(template, "MediaSubscription") ?: error("This program can't be recorded")
        val url = pms("/media/subscriptions", mapOf(
            "type" to sub.str("type"),
            "targetLibrarySectionID" to sub.str("targetLibrarySectionID"),
        ))
        request(url + sub.str("parameters")?.let { "&$it" }.orEmpty(), "POST")
    }

    suspend fun cancelSubscription(id: String) {
        request(pms("/media/subscriptions/$id"), "DELETE")
    }

    /**
     * Tunes [channel] on DVR [dvrId], trying its tune ids in turn (the tuner's dotted or lettered
     * ids first). The answer's session path, with the token, is the stream to play.
     */
    suspend fun tune(dvrId: String, channel: LiveChannel): TuneResult {
        var failure: Exception = IllegalStateException("${channel.title} has no tuner id")
        for (id in channel.tuneIds.sortedWith(TuneOrderComparator())) {
            val root = try { mc(request(pms("/livetv/dvrs/$dvrId/channels/$id/tune"), "POST")) } catch (e: Exception) { failure = e; continue }
            val grab = JsonUtil.firstObject(JsonUtil.firstObject(root, "MediaSubscription"), "MediaGrabOperation")
            val meta = JsonUtil.firstObject(grab, "Metadata")
            val path = JsonUtil.firstObject(JsonUtil.firstObject(meta, "Media"), "Part")?.str("key")
                ?: error("The tuner gave no stream")
            return TuneResult(pms(path), meta?.str("title") ?: channel.title, path)
        }
        throw failure
    }

    // --- plumbing ---

    suspend fun headers(): Map<String, String> = mapOf(
        "Accept" to "application/json",
        "X-Plex-Client-Identifier" to prefs.clientId(),
    )

    fun pms(path: String, query: Map<String, String?> = emptyMap()): String {
        // Throws if bind was never given a base URL.
        val builder = (base!! + path).toHttpUrl().newBuilder()
        // Null query values are left out.
        for ((k, v) in query) if (v != null) builder.addQueryParameter(k, v)
        builder.addQueryParameter("X-Plex-Token", token)
        return builder.build().toString()
    }

    // Plex JSON objects live under the top-level "MediaContainer" key.
    fun mc(json: JSONObject): JSONObject = JsonUtil.mediaContainer(json)

    suspend fun getJson(url: String): JSONObject = withContext(Dispatchers.IO) {
        val safe = JsonUtil.safePath(url)
        try {
            val request = Request.Builder()
                .url(url)
                .get()
                .apply { headers().forEach { (k, v) -> addHeader(k, v) } }
                .build()
            http.newCall(request).execute().use { resp ->
                val body = resp.body?.string().orEmpty()
                if (!resp.isSuccessful) {
                    DiagLog.w("http", "GET ${resp.code} path=$safe")
                    error("HTTP ${resp.code}: ${body.take(120)}")
                }
                // A blank body gives an empty JSONObject instead of being parsed.
                if (body.isBlank()) JSONObject() else JSONObject(body)
            }
        } catch (e: Exception) {
            // Status failures were already logged as warnings above, so only other exceptions are
            // logged before rethrowing.
            if (e.message?.startsWith("HTTP ") != true) {
                DiagLog.e("http", "GET fail ${e.javaClass.simpleName} path=$safe", e)
            }
            throw e
        }
    }

    suspend fun request(url: String, method: String): JSONObject = withContext(Dispatchers.IO) {
        val builder = Request.Builder()
            .url(url)
            .apply { headers().forEach { (k, v) -> addHeader(k, v) } }
        // POST and PUT send an empty body; any unrecognised method falls back to GET.
        when (method) {
            "POST" -> builder.post(ByteArray(0).toRequestBody())
            "PUT" -> builder.put(ByteArray(0).toRequestBody())
            "DELETE" -> builder.delete()
            else -> builder.get()
        }
        http.newCall(builder.build()).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            // Non-2xx responses throw with the first 160 body characters, unlogged; a blank body
            // gives an empty JSONObject.
            if (!resp.isSuccessful) error("HTTP ${resp.code}: ${body.take(160)}")
            if (body.isBlank()) JSONObject() else JSONObject(body)
        }
    }

    companion object {
        /** Programs of a guide grid container, one per airing (`Metadata[].Media[]`), times in ms. */
        fun parseGrid(root: JSONObject): List<LiveProgram> {
            val items = JsonUtil.array(root, "Metadata")
            return (0 until items.length()).flatMap { i ->
                val m = items.getJSONObject(i)
                val airings = JsonUtil.array(m, "Media")
                (0 until airings.length()).map { j ->
                    val a = airings.getJSONObject(j)
                    LiveProgram(
                        // The guid is the guide key a recording is scheduled by.
                        key = m.str("guid") ?: m.str("key"),
                        title = m.str("grandparentTitle") ?: m.optString("title"),
                        summary = m.str("summary"),
                        beginsAtMs = a.optLong("beginsAt") * 1000,
                        endsAtMs = a.optLong("endsAt") * 1000,
                        thumb = m.str("thumb"),
                        matchKeys = listOfNotNull(a.str("channelIdentifier"), a.str("channelGridKey")),
                    )
                }
            }
        }
    }
}

private fun JSONObject.str(name: String): String? = optString(name).ifBlank { null }
