/*
 * Talks to a Plex Media Server and to plex.tv over OkHttp, turning JSON replies into PlexItem,
 * PageResult, PlexServer and related models. The server address and token (base and token) are the
 * shared state. setServer must run before most server calls, or pms fails with "No server". Public
 * methods build a URL with pms, fetch it through getJson on the IO dispatcher with the Plex
 * identity headers, and map the container with itemsOf, pageOf or mapItem. When a GET fails at the
 * connection level, getJson calls recoverConnection, which probes other saved or re-listed
 * connections, swaps base and token, and fires onBaseChanged before one retry. Playback goes
 * through decidePlay, which returns either a direct part URL or an HLS transcode URL that
 * hlsTranscodeUrl has prepared on the server.
 */
package dev.alvato.tv.data

import dev.alvato.tv.diag.DiagLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Client for the Plex Media Server API.
 */
class PlexRepository(private val http: OkHttpClient, private val prefs: AppPrefs) {
    /**
     * Server root URL with no trailing slash, because setServer trims it; it stays null until
     * setServer or a successful recovery sets it. Paths such as "/library/..." are appended
     * straight onto it.
     */
    private var base: String? = null

    /**
     * Called by recoverConnection only after it has switched to a different base, with the new
     * base URL, so that holders of URLs built on the old one can rebuild them.
     */
    var onBaseChanged: ((String) -> Unit)? = null

    /**
     * Reentry guard for recoverConnection. While a recovery is running, any further call returns
     * false at once, so a failure inside recovery cannot start another recovery.
     */
    @Volatile private var recovering = false

    /**
     * Token sent as the X-Plex-Token header and query parameter. Only setServer sets it for good;
     * recoverConnection swaps it briefly while re-listing servers and then restores it.
     */
    var token: String? = null; private set

    /**
     * Identity values sent in the request headers and repeated as query parameters on the
     * transcode and timeline URLs.
     */
    private val product = "Sample Player"
    private val version = "1.0.2"
    private val platform = "Android"

    /**
     * Read from prefs on every call rather than cached, so each header map and URL gets the id
     * currently stored.
     */
    private suspend fun cid(): String = prefs.clientId()

    /**
     * Reports only whether the GET got a 2xx status. There is no failover here, and I/O errors
     * propagate.
     */
    private suspend fun getEmpty(path: String, token: String? = this.token): Boolean =
        withContext(Dispatchers.IO) { emptyRequest(path, token) }

    /**
     * Makes a single attempt with no recovery; getJson uses it for both the first try and the
     * retry.
     */
    private suspend fun getJsonOnce(path: String, token: String? = this.token): JSONObject =
        withContext(Dispatchers.IO) { jsonOnceRequest(path, token) }

    /**
     * Fetches [path] once; on a connection failure, runs server recovery and
     * retries once against the recovered base URL.
     */
    private suspend fun getJson(path: String, token: String? = this.token): JSONObject =
        try { getJsonOnce(path, token) }
        catch (e: Exception) {
            // A null message becomes "", so it fails the "HTTP " test and the choice falls to
            // ServerPicker.isConnectionFailure.
            val msg = e.message.orEmpty()
            // A Plex API error that arrived over an intact connection ("HTTP <code>")
            // isn't a failover signal — retrying can't help. Only connection
            // failures trigger recovery.
            if (msg.startsWith("HTTP ") || !ServerPicker.isConnectionFailure(e)) throw e
            // The path goes through JsonUtil.safePath before logging, the same as in
            // jsonOnceRequest.
            DiagLog.e(
                "http",
                "GET fail ${e.javaClass.simpleName} path=${JsonUtil.safePath(path)} — attempting connection failover",
                e,
            )
            // The base is captured before recovery changes it, because rewriteIfOurBase needs the
            // old host and port to recognise URLs that were built on it.
            val oldBase = base
            // recoverConnection returns false when the base did not change, when a recovery is
            // already running, or when recovery failed. In each case the original exception is
            // rethrown.
            if (!recoverConnection()) throw e
            // Rewrite this path to the recovered base (if it used the old one) and
            // retry once — without re-entering getJson, so it can't recover again.
            getJsonOnce(rewriteIfOurBase(path, oldBase), token)
        }

    // Items come from the container's Metadata, or from each Hub's Metadata when
    // that is empty; an item that fails to map is logged and skipped.
    private fun itemsOf(json: JSONObject): List<PlexItem> {
        // Both branches map entries with mapItem. A Metadata array with at least one entry wins,
        // and Hub contents are then ignored.
        val c = mc(json)
        val metadata = JsonUtil.array(c, "Metadata")
        if (metadata.length() > 0) {
            // Each entry is mapped on its own, so a malformed entry is logged and dropped and the
            // rest of the page is kept.
            return (0 until metadata.length()).mapNotNull { i ->
                runCatching { mapItem(metadata.getJSONObject(i)) }
                    .onFailure { DiagLog.w("parse", "mapItem: ${it.message}") }
                    .getOrNull()
            }
        }
        // Items from all hubs are joined in hub order with no de-duplication, so an item listed by
        // two hubs appears twice.
        val hubs = JsonUtil.array(c, "Hub")
        // An empty result here also covers a response with neither Metadata nor Hub.
        val list = ArrayList<PlexItem>()
        for (i in 0 until hubs.length()) {
            // A hub entry that is not a JSON object is skipped rather than failing the whole list.
            val hub = hubs.optJSONObject(i) ?: continue
            val items = JsonUtil.array(hub, "Metadata")
            for (j in 0 until items.length()) {
                runCatching { list += mapItem(items.getJSONObject(j)) }
                    .onFailure { DiagLog.w("parse", "hub mapItem: ${it.message}") }
            }
        }
        // The result may be empty; callers such as surpriseMe and showOnDeck treat that as
        // "nothing found".
        return list
    }

    /**
     * Known types map to plural labels; any other type just gets its first letter capitalised, so
     * "clip" becomes "Clip" and "" stays "".
     */
    private fun labelForType(type: String): String = when (type) {
        "movie" -> "Movies"; "show" -> "Shows"; "episode" -> "Episodes"
        "album" -> "Albums"; "artist" -> "Artists"; "track" -> "Tracks"
        "collection" -> "Collections"; "playlist" -> "Playlists"
        else -> type.replaceFirstChar { it.uppercase() }
    }

    /**
     * index picks which Media version supplies the streams, codecs, resolution and part, while
     * editions always lists every version. The default 0 uses the first version.
     */
    private fun mapItem(c: JSONObject, index: Int = 0): PlexItem {
        val type = c.optString("type", "")
        val mediaArray = JsonUtil.array(c, "Media")
        // The requested version is used if present, otherwise the first, otherwise an empty node.
        // An out-of-range index therefore shows the first version's data, while
        // mediaIndex below still reports the requested index.
        val media: JSONObject = mediaArray.optJSONObject(index) ?: mediaArray.optJSONObject(0) ?: JSONObject()
        // Only the first Part of the chosen media is read, so streams, partKey and partId all come
        // from that part.
        val part: JSONObject = JsonUtil.firstObject(media, "Part") ?: JSONObject()
        // If there is no media or part, this is an empty array, and the item ends up with no
        // audio, subtitles or video track.
        val rawStreams = JsonUtil.array(part, "Stream")
        val streams: MutableList<StreamTrack> = ArrayList()
        // getJSONObject throws on an entry that is not an object, which aborts the whole mapItem;
        // every caller wraps mapItem in runCatching except metadata.
        run {
            var i = 0
            while (i < rawStreams.length()) {
                val node = rawStreams.getJSONObject(i)
                streams.add(mapStream(node))
                i++
            }
        }
        // Streams are sorted by the numeric streamType: 1 for video (only the first is kept), 2
        // for audio and 3 for subtitles; any other value ends up in none of these.
        val video: StreamTrack? = streams.firstOrNull { it.streamType == 1 }
        val audio: List<StreamTrack> = streams.filter { it.streamType == 2 }
        val subtitles: List<StreamTrack> = streams.filter { it.streamType == 3 }
        // A missing height or one of 0 or less becomes null rather than 0.
        val videoHeight: Int? = if (media.optInt("height", 0) > 0) media.optInt("height", 0) else null
        // Buckets are checked from the top down. Height 2160 gives "4K", 1080 gives "1080p", 800
        // gives "720p" and 576 gives "576p"; a null height gives a null quality.
        val resolution: String? = when {
            (videoHeight ?: 0) >= 2160 -> "4K"
            (videoHeight ?: 0) >= 1080 -> "1080p"
            (videoHeight ?: 0) >= 720 -> "720p"
            (videoHeight ?: 0) > 0 -> "${videoHeight}p"
            else -> null
        }
        // Takes the first Image entry whose type is "clearLogo" or "logo". A missing Image array
        // gives null.
        val logoImage: JSONObject? = c.optJSONArray("Image")?.let { arr ->
            (0 until arr.length()).asSequence().map { arr.getJSONObject(it) }.firstOrNull { item ->
                item.optString("type", "") == "clearLogo" || item.optString("type", "") == "logo"
            }
        }
        // A logo entry with no url yields "" here rather than null.
        val logoUrl: String? = logoImage?.optString("url", "")
        val parentIndex: Int = c.optInt("parentIndex", 0)
        val episodeIndex: Int = c.optInt("index", 0)
        // The label is built only for episodes with a season number above 0. parentIndex 2 and
        // index 5 give "S2 E5"; season 0 gives null.
        val episodeTitle: String? = if (type == "episode" && parentIndex > 0) {
            "S" + parentIndex + " E" + episodeIndex
        } else null
        // Without an explicit part id, the last non-blank segment of the part key is used
        val streamId = if (!part.has("id")) {
            val key = part.optString("key", "")
            val segs = key.split("/").filter { it.isNotBlank() }
            segs.lastOrNull()
        } else part.optString("id", "")
        // Builds one Edition per Media entry, whatever index was requested, so the UI can offer
        // each version.
        val editions: MutableList<Edition> = ArrayList()
        run {
            var i = 0
            while (i < mediaArray.length()) {
                val mediaNode = mediaArray.getJSONObject(i)
                // Each edition records only the first Part of its media; a media node with no Part
                // gets an empty object and so a null partKey.
                val partNode = mediaNode.optJSONArray("Part")?.optJSONObject(0) ?: JSONObject()
                val editionHeight: Int? = if (mediaNode.optInt("height", 0) > 0) mediaNode.optInt("height", 0) else null
                // Uses the same height buckets as resolution above, except that an unknown height
                // gives "" so the join below can drop it.
                val editionFallback = when {
                    (editionHeight ?: 0) >= 2160 -> "4K"
                    (editionHeight ?: 0) >= 1080 -> "1080p"
                    (editionHeight ?: 0) >= 720 -> "720p"
                    (editionHeight ?: 0) > 0 -> "${editionHeight}p"
                    else -> ""
                }
                // A non-blank server title is used as it is; otherwise a label is made from
                // quality and format.
                var title = mediaNode.optString("title", "")
                if (title.isBlank()) {
                    // For example, 1080 with h264, aac and mkv gives "1080p · h264 · aac · mkv";
                    // blank parts are skipped.
                    var combined = listOf(editionFallback, mediaNode.optString("videoCodec", ""), mediaNode.optString("audioCodec", ""), mediaNode.optString("container", "")).filter { it.isNotBlank() }.joinToString(" · ")
                    // When every part is blank, the label falls back to a 1-based position, so the
                    // second version (i = 1) becomes "Edition 2".
                    if (combined.isBlank()) combined = "Edition ${i + 1}"
                    title = combined
                }
                // The edition id falls back to its position. Unlike the item-level value,
                // partId is null when the part has no id instead of being taken from the
                // key.
                editions.add(Edition(index = i, id = mediaNode.optString("id", i.toString()), title = title, partKey = partNode.optString("key", "").ifBlank{ null }, partId = if(partNode.has("id")) partNode.optString("id", "") else null, height = editionHeight, videoCodec = mediaNode.optString("videoCodec", "").ifBlank { null }, audioCodec = mediaNode.optString("audioCodec", "").ifBlank { null }, container = mediaNode.optString("container", "").ifBlank { null }))
                i++
            }
        }
        // Read from the chosen media only, not from the other editions.
        val audioProfile: String = media.optString("audioProfile", "")
        // True when the media's audio profile or any audio track title mentions Atmos, ignoring
        // case.
        val hasAtmos: Boolean = audioProfile.contains("atmos", ignoreCase = true) || audio.any {
            it.title?.contains("atmos", ignoreCase = true) == true ||
                (it.codec?.contains("truehd", ignoreCase = true) == true && audioProfile.contains("atmos", ignoreCase = true))
        }
        val videoProfile: String = media.optString("videoProfile", "")
        // True when the video profile mentions HDR or Main 10 in either spelling, ignoring case.
        val isHdr: Boolean = videoProfile.contains("hdr", ignoreCase = true) || videoProfile.contains("main 10", ignoreCase = true) || videoProfile.contains("main10", ignoreCase = true)
        // Keeps the first four non-blank role tags and stops scanning once four are collected;
        // entries that are not objects or have blank tags are skipped.
        val rawRoles = JsonUtil.array(c, "Role")
        val roles: MutableList<String> = ArrayList()
        var ri = 0
        while (ri < rawRoles.length() && roles.size < 4) {
            val r = rawRoles.optJSONObject(ri)
            val tag: String = r?.optString("tag", "") ?: ""
            if (tag.isNotBlank()) roles.add(tag)
            ri++
        }
        // id is ratingKey, else key. showTitle is grandparentTitle, falling back to parentTitle
        // for seasons and albums. Episodes use the show or season poster as thumb and their own
        // thumb as still. duration prefers the media value, in milliseconds, over the item value,
        // so 5400000 becomes 5400.0 seconds. viewedLeafCount keeps a 0 when the field is present.
        // audioCodec prefers the selected audio track, then the first one, then the media field.
        // frameRate "23.976" parses to a number, while "24p" gives null.
        return PlexItem(
            id = c.optString("ratingKey", c.optString("key", "")),
            type = type,
            title = c.optString("title", ""),
            showTitle = c.optString("grandparentTitle", "").ifBlank { if (type == "season" || type == "album") c.optString("parentTitle", "") else "" }.ifBlank { null },
            seasonEpisode = episodeTitle,
            summary = c.optString("summary", "").ifBlank { null },
            tagline = c.optString("tagline", "").ifBlank { if (type == "track") c.optString("parentTitle", "") else "" }.ifBlank { null },
            year = if (c.optInt("year", 0) > 0) c.optInt("year", 0) else null,
            thumb = if (type == "episode") c.optString("grandparentThumb", "").ifBlank { c.optString("parentThumb", "") }.ifBlank { c.optString("thumb", "") }.ifBlank { null } else c.optString("thumb", "").ifBlank { null },
            art = c.optString("art", "").ifBlank { c.optString("grandparentArt", "") }.ifBlank { null },
            artistThumb = when (type) { "artist" -> c.optString("thumb", "").ifBlank { null }; "album" -> c.optString("parentThumb", "").ifBlank { null }; "track" -> c.optString("grandparentThumb", "").ifBlank { c.optString("grandparentArt", "") }.ifBlank { null }; else -> null },
            still = if (type == "episode") c.optString("thumb", "").ifBlank { null } else null,
            clearLogo = logoUrl,
            duration = (media.optLong("duration", 0L).takeIf { it > 0L } ?: c.optLong("duration", 0L)) / 1000.0,
            viewOffset = c.optLong("viewOffset", 0L) / 1000.0,
            viewCount = c.optInt("viewCount", 0),
            ratingCount = if (c.optInt("ratingCount", 0) > 0) c.optInt("ratingCount", 0) else null,
            leafCount = if (c.optInt("leafCount", 0) > 0) c.optInt("leafCount", 0) else null,
            viewedLeafCount = if (c.has("viewedLeafCount")) c.optInt("viewedLeafCount", 0) else null,
            childCount = if (c.optInt("childCount", 0) > 0) c.optInt("childCount", 0) else null,
            genres = JsonUtil.array(c, "Genre").let { arr -> if (arr.length() != 0) (0 until arr.length()).map { arr.getJSONObject(it).optString("tag", "") } else emptyList<String>() },
            partKey = part.optString("key", "").ifBlank { null },
            partId = streamId,
            contentRating = c.optString("contentRating", "").ifBlank { null },
            audienceRating = c.optDouble("audienceRating", Double.NaN).takeIf { !it.isNaN() && it > 0.0 },
            criticRating = c.optDouble("rating", Double.NaN).takeIf { !it.isNaN() && it > 0.0 },
            addedAtSec = c.optLong("addedAt", 0L).takeIf { it > 0L },
            roles = roles,
            hdr = isHdr,
            atmos = hasAtmos,
            parentId = c.optString("parentRatingKey", "").ifBlank { null },
            grandparentId = c.optString("grandparentRatingKey", "").ifBlank { null },
            mediaIndex = index,
            videoCodec = video?.codec ?: media.optString("videoCodec", "").ifBlank { null },
            audioCodec = audio.firstOrNull { it.selected }?.codec ?: audio.firstOrNull()?.codec ?: media.optString("audioCodec", "").ifBlank { null },
            container = media.optString("container", "").ifBlank { part.optString("container", "") }.ifBlank { null },
            width = if (media.optInt("width", 0) > 0) media.optInt("width", 0) else null,
            height = videoHeight,
            quality = resolution,
            frameRate = media.optString("videoFrameRate", "").ifBlank { null }?.toDoubleOrNull() ?: media.optDouble("videoFrameRate", Double.NaN).takeIf { !it.isNaN() && it > 0.0 },
            audios = audio,
            subs = subtitles,
            markers = mapMarkers(c),
            editions = editions
        )
    }

    /**
     * Marker parsing is left entirely to PlexMarkers.
     */
    private fun mapMarkers(c: JSONObject): List<Marker> = PlexMarkers.fromMetadata(c)

    private fun mapStream(c: JSONObject): StreamTrack {
        // When a stream has no id, its index is used as text, so index 3 gives "3"; with neither
        // field the id is "".
        val idValue = c.opt("index")?.toString() ?: ""
        val id: String = c.optString("id", idValue)
        // A missing streamType becomes 0, which matches none of the video, audio or subtitle
        // filters in mapItem.
        val streamType: Int = c.optInt("streamType", 0)
        // The selected, default and forced flags accept either a JSON boolean true or the number
        // 1.
        return StreamTrack(
            id = id,
            streamType = streamType,
            codec = c.optString("codec", "").ifBlank { null },
            language = c.optString("language", "").ifBlank { null },
            languageTag = c.optString("languageTag", "").ifBlank { c.optString("languageCode", "") }.ifBlank { null },
            title = c.optString("title", "").ifBlank { null },
            selected = c.optBoolean("selected", false) || c.optInt("selected", 0) == 1,
            default = c.optBoolean("default", false) || c.optInt("default", 0) == 1,
            forced = c.optBoolean("forced", false) || c.optInt("forced", 0) == 1,
            index = if (c.has("index")) c.optInt("index", 0) else null,
            channels = if (c.has("channels")) c.optInt("channels", 0) else null,
            displayTitle = c.optString("displayTitle", "").ifBlank { null },
            extendedDisplayTitle = c.optString("extendedDisplayTitle", "").ifBlank { null },
            languageCode = c.optString("languageCode", "").ifBlank { null },
            key = c.optString("key", "").ifBlank { null }
        )
    }

    /**
     * Every mapper reads its fields through this container rather than the raw root.
     */
    private fun mc(c: JSONObject): JSONObject = JsonUtil.mediaContainer(c)

    /**
     * The offset and limit are echoed from the request rather than read back from the server.
     */
    private fun pageOf(c: JSONObject, offset: Int, limit: Int): PageResult {
        val container = mc(c)
        // A negative totalSize counts as unknown
        val total: Int? = if (container.has("totalSize")) {
            // A totalSize of 0 or more is kept as given, and a negative one becomes null.
            container.optInt("totalSize", 0).takeIf { it >= 0 }
        } else null
        // Items still come from itemsOf, so a hub-shaped reply is flattened into the page.
        return PageResult(itemsOf(c), offset, limit, total)
    }

    /**
     * Sends the token as a header only when t is non-blank. The PIN calls pass null, so they
     * always go without a token.
     */
    private suspend fun plexHeaders(t: String? = token): Map<String, String> {
        val h = mutableMapOf(
            "Accept" to "application/json",
            "X-Plex-Product" to product,
            "X-Plex-Version" to version,
            "X-Plex-Client-Identifier" to cid(),
            "X-Plex-Platform" to platform,
            "X-Plex-Platform-Version" to "14",
            "X-Plex-Device" to "Shield",
            "X-Plex-Device-Name" to "Fatal Glass TV",
            "X-Plex-Provides" to "player",
            "X-Plex-Client-Profile-Extra" to "add-transcode-target(type=videoProfile&context=streaming&protocol=hls&container=mpegts&videoCodec=h264&audioCodec=aac|mp3|ac3|eac3)"
        )
        // This header is added on top of the X-Plex-Token query parameter that pms, directPlayUrl
        // and the other URL builders also append.
        if (!t.isNullOrBlank()) h += "X-Plex-Token" to t
        return h
    }

    /**
     * Requires base; "/library/sections" becomes base plus that path, and null query values are
     * left out.
     */
    private fun pms(path: String, q: Map<String, String?> = emptyMap()): String {
        val u = (base ?: error("No server")) + path
        return u.toHttpUrl().newBuilder().apply {
            q.forEach { (k, v) -> if (v != null) addQueryParameter(k, v) }
            // The token always travels in the query, so any URL from pms carries it when it is
            // logged or passed on.
            addQueryParameter("X-Plex-Token", token)
        }.build().toString()
    }

    // Moves a URL on [from]'s host and port onto the current server's scheme, host and port; leaves
    // any other URL, or one that fails to parse, unchanged.
    private fun rewriteIfOurBase(s: String, from: String?): String {
        // With no current base, the URL is returned as it is.
        val b = base ?: return s
        return try {
            val incoming = s.toHttpUrl()
            val old = from?.toHttpUrl()
            // Only URLs whose host and port match the old base are moved. URLs on plex.tv and
            // other hosts pass through unchanged, as do all URLs when there was no old base.
            if (old == null || incoming.host != old.host || incoming.port != old.port) return s
            val current = b.toHttpUrl()
            // The path and query, including the old X-Plex-Token value, are kept; only the scheme,
            // host and port change.
            incoming.newBuilder()
                .scheme(current.scheme)
                .host(current.host)
                .port(current.port)
                .build()
                .toString()
        } catch (_: Exception) { s }
    }

    fun authToken(): String? = token
    /**
     * Direct play needs a part key and codecs from fixed lists. An empty codec or container counts
     * as playable, so an item with no stream data passes.
     */
    fun canDirectPlay(item: PlexItem): Boolean {
        if (item.partKey.isNullOrBlank()) return false
        val video = item.videoCodec?.lowercase().orEmpty()
        val audio = item.audioCodec?.lowercase().orEmpty()
        val container = item.container?.lowercase().orEmpty()
        val directVideo = video in listOf("h264", "avc", "hevc", "h265", "mpeg4", "vp9", "av1", "")
        // Audio is also accepted by prefix or substring, so "pcm_s24le" and "dts-hd ma" both pass.
        val directAudio = audio.isEmpty() || audio in listOf("aac", "mp3", "ac3", "eac3", "dca", "dts", "truehd", "flac", "pcm", "opus", "mp2") || audio.startsWith("pcm") || audio.contains("dts")
        val directContainer = container.isEmpty() || container in listOf("mkv", "mp4", "mov", "m4v", "m2ts", "ts", "mpegts", "avi")
        return directVideo && directAudio && directContainer
    }

    /**
     * Paging uses the X-Plex-Container-Start and X-Plex-Container-Size query parameters; the total
     * comes from pageOf.
     */
    suspend fun children(key: String, start: Int, size: Int): PageResult {
        val url = pms("/library/metadata/$key/children", mapOf("X-Plex-Container-Start" to "$start", "X-Plex-Container-Size" to "$size"))
        return pageOf(getJson(url), start, size)
    }

    /**
     * Reads only the first page of 200 children, so later children are never returned.
     */
    suspend fun childrenAll(key: String): List<PlexItem> =
        children(key, 0, 200).items

    suspend fun collectionChildren(key: String, start: Int, size: Int): PageResult {
        val url = pms("/library/collections/$key/children", mapOf(
            "X-Plex-Container-Start" to "$start",
            "X-Plex-Container-Size" to "$size"
        ))
        return pageOf(getJson(url), start, size)
    }

    /**
     * Fetches at most the first 100 collections, newest added first.
     */
    suspend fun collections(key: String): List<PlexItem> =
        itemsOf(getJson(pms("/library/sections/$key/collections", mapOf("X-Plex-Container-Start" to "0", "X-Plex-Container-Size" to "100", "sort" to "addedAt:desc"))))

    /**
     * Keeps only movies and episodes, then caps the result at 24 in server order.
     */
    suspend fun continueWatching(): List<PlexItem> = itemsOf(getJson(pms("/hubs/continueWatching", mapOf("includeMeta" to "1", "includeGuids" to "1", "includeMarkers" to "1"))))
        .filter { it.type == "movie" || it.type == "episode" }
        .take(24)

    // ---- PIN create ----
    suspend fun createPin(): PinSession {
        // The PIN request runs without a token and with an empty POST body.
        val body = withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("https://plex.tv/api/v2/pins?strong=false")
                .post(ByteArray(0).toRequestBody())
            for ((key, value) in plexHeaders(null)) {
                request.addHeader(key, value)
            }
            http.newCall(request.build()).execute().use { response ->
                val text = response.body?.string() ?: ""
                // A non-2xx reply throws an IllegalStateException that includes the status and at
                // most 80 characters of the body.
                check(response.isSuccessful) { "PIN create HTTP ${response.code}: ${text.take(80)}" }
                JSONObject(text)
            }
        }
        // The shape of the parsed session is left entirely to PinParser.
        return PinParser.parsePinSession(body)
    }

    // ---- Playback decision ----
    suspend fun decidePlay(item: PlexItem, viewOffsetMs: Long, preset: QualityPreset,
                           audioId: String?, subId: String?): PlayDecision {
        // A random UUID without dashes has 32 hex characters, and the first 24 are used as the
        // transcode session id.
        val sessionId = java.util.UUID.randomUUID().toString().replace("-", "").take(24)
        val sub = item.subs.firstOrNull { it.id == subId }
        // A subtitle id of "0" means no subtitles; other subtitles must be switchable in the player.
        val skipSubs = subId != null && subId != "0" && (sub == null || !SubtitleSelect.switchInPlayer(sub))
        // Direct play needs a preset that prefers it and an item that canDirectPlay accepts; if
        // either check fails, the code goes straight to HLS.
        if (preset.preferDirect && canDirectPlay(item)) {
            // direct play only when no audio is chosen, or the chosen track is selected or the only one
            val audioOk = audioId == null || item.audios.firstOrNull { it.id == audioId && (it.selected || item.audios.size == 1) } != null
            if (audioOk && !skipSubs && item.partKey != null) {
                return PlayDecision(directPlayUrl(item.partKey), "direct", item.mediaIndex, viewOffsetMs, sessionId)
            }
        }
        // When the preset leaves a value unset, 20000 kbps and 1920x1080 are used.
        val br = preset.maxBitrate ?: 20000
        val res = preset.resolution ?: "1920x1080"
        // item.mediaIndex carries the edition that mapItem was asked for, so HLS transcodes that
        // version.
        val url = hlsTranscodeUrl(item.id, br, res, viewOffsetMs, audioId, subId, item.mediaIndex, sessionId, item.partId)
        return PlayDecision(url, "hls", item.mediaIndex, viewOffsetMs, sessionId)
    }

    // ---- helpers ----
    fun directPlayUrl(partKey: String): String {
        // The part key is appended to the current base, and the token is added as a query
        // parameter.
        val b = base + partKey
        return b.toHttpUrl().newBuilder().addQueryParameter("X-Plex-Token", token).build().toString()
    }

    // ---- Thumbnail indexes ----
    suspend fun fetchBifIndexes(partId: String): List<Pair<Long, String>> {
        // Every failure, including an HTTP error or a bad reply, yields an empty list rather than
        // an exception.
        return withContext(Dispatchers.IO) {
            runCatching {
                val c = getJson(pms("/library/parts/$partId/indexes/sd"))
                // The thumbnail list is looked for first in the container's Indexes, then its
                // Metadata, then a top-level "indexes" array; if none is found the result is
                // empty.
                val mc0 = mc(c).optJSONArray("Indexes") ?: mc(c).optJSONArray("Metadata") ?: c.optJSONArray("indexes") ?: return@runCatching emptyList()
                (0 until mc0.length()).mapNotNull { i ->
                    val node = mc0.getJSONObject(i)
                    // Each entry's position comes from "index", falling back to "time". Entries
                    // that have neither (giving -1) or have a blank thumb are dropped.
                    val rawIndex = node.optLong("index", node.optLong("time", -1L))
                    val rawThumb = node.optString("thumb", node.optString("key", ""))
                    if (rawIndex < 0 || rawThumb.isBlank()) return@mapNotNull null

                    val index = rawIndex
                    // Absolute thumb URLs are kept as they are. Relative ones go through thumbUrl
                    // at 320x180, which returns null when base or token is unset, and that drops
                    // the entry.
                    val thumb = if (rawThumb.startsWith("http")) rawThumb else thumbUrl(rawThumb, 320, 180)
                        ?: return@mapNotNull null
                    index to thumb
                }
            }.getOrDefault(emptyList())
        }
    }

    // ---- Account ----
    suspend fun fetchUser(): PlexUser {
        // The current token is used if set, otherwise the stored one; with neither, the call
        // throws "Not signed in".
        val tok = token ?: prefs.token() ?: error("Not signed in")
        // Prefer the title, fall back to the username.
        val c = getJson("https://plex.tv/api/v2/user", tok)
        val name = c.optString("title", "").ifBlank { c.optString("username", "") }.ifBlank { null }
        return PlexUser(name, c.optString("thumb", "").ifBlank { null })
    }

    // ---- Jump index ----
    suspend fun firstCharacters(sectionId: String, unwatched: Boolean, genre: String?): List<Pair<String, Int>> {
        // Applies the same unwatched and genre filters as sectionItems, so the jump counts match
        // the list being shown.
        val params = buildMap { if (unwatched) put("unwatched", "1"); if (!genre.isNullOrBlank()) put("genre", genre) }
        val c = getJson(pms("/library/sections/$sectionId/firstCharacter", params))
        val items = JsonUtil.array(mc(c), "Directory")
        // Each Directory becomes a pair of its title and size before JumpIndex.normalise.
        return JumpIndex.normalise((0 until items.length()).map { val e = items.getJSONObject(it); e.optString("title", "") to e.optInt("size", 0) })
    }

    /**
     * Fetches one page of children per show, in order, and returns the first match from the first
     * show that has one.
     */
    suspend fun firstUnwatchedEpisode(sectionId: String, shows: List<PlexItem>): PlexItem? {
        for (show in shows) {
            val episodes = childrenAll(show.id)
            // Prefer an unwatched or partly watched episode, then any unwatched one.
            episodes.firstOrNull { it.viewCount == 0 || it.viewOffset > 10.0 }?.let { return it }
            // This second check matches only what the first already matched, so in practice the
            // first check decides.
            episodes.firstOrNull { it.viewCount == 0 }?.let { return it }
        }
        // If no show has a match, returns the first child of the first show, fetched again, or
        // null when shows is empty.
        return shows.firstOrNull()?.let { childrenAll(it.id).firstOrNull() }
    }

    /**
     * Returns pairs of key and title; entries with a blank key or title are dropped.
     */
    suspend fun genres(sectionId: String): List<Pair<String, String>> {
        val d = getJson(pms("/library/sections/$sectionId/genre"))
        val directories = JsonUtil.array(mc(d), "Directory")
        return (0 until directories.length())
            .map { index ->
                val directory = directories.getJSONObject(index)
                Pair(directory.optString("key", ""), directory.optString("title", ""))
            }
            .filter { it.first.isNotBlank() && it.second.isNotBlank() }
    }

    /**
     * Millis → HLS `offset` param: `%.3f` seconds. Part stream and decision
     * errors are only logged.
     */
    suspend fun hlsTranscodeUrl(
        ratingKey: String,
        bitrateKbps: Int,
        resolution: String,
        offsetMs: Long,
        audioStreamId: String?,
        subtitleStreamId: String?,
        mediaIndex: Int,
        sessionId: String,
        partId: String?,
    ): String {
        // Set the chosen streams on the part before building the transcode URL.
        partId?.let { pid ->
            val a = audioStreamId?.takeIf { it.isNotBlank() }
            // A missing subtitle choice is sent as "0", which clears the part's subtitle
            // selection, while a missing audio choice is simply left out.
            val sub = subtitleStreamId?.takeIf { it.isNotBlank() } ?: "0"
            // The part update must happen before the decision call below so that the server picks
            // the chosen streams; a failure is only logged.
            runCatching { setPartStreams(pid, a, sub) }
                .onFailure { err ->
                    DiagLog.w("subs", "part stream PUT failed before HLS: ${err.javaClass.simpleName}")
                }
        }
        // Builds the start URL on the current base. directPlay 0 together with directStream 1 lets
        // the server copy compatible streams instead of transcoding them.
        val url = "$base/video/:/transcode/universal/start.m3u8".toHttpUrl().newBuilder().apply {
            addQueryParameter("path", "/library/metadata/$ratingKey")
            addQueryParameter("mediaIndex", mediaIndex.toString())
            addQueryParameter("partIndex", "0")
            addQueryParameter("protocol", "hls")
            addQueryParameter("fastSeek", "1")
            addQueryParameter("directPlay", "0")
            addQueryParameter("directStream", "1")
            addQueryParameter("subtitleSize", "100")
            addQueryParameter("audioBoost", "100")
            addQueryParameter("location", "lan")
            addQueryParameter("maxVideoBitrate", bitrateKbps.toString())
            addQueryParameter("videoResolution", resolution)
            addQueryParameter("videoQuality", "100")
            addQueryParameter("session", sessionId)
            addQueryParameter("X-Plex-Platform", platform)
            addQueryParameter("X-Plex-Client-Identifier", cid())
            addQueryParameter("X-Plex-Product", product)
            addQueryParameter("X-Plex-Device-Name", "Harbor Screen")
            addQueryParameter("X-Plex-Token", token)
            // Fixed to Locale.US so the decimal point is always a dot. 90500 ms becomes "90.500",
            // and a zero or negative offset is left out.
            if (offsetMs > 0) addQueryParameter("offset", String.format(Locale.US, "%.3f", offsetMs / 1000.0))
            if (!audioStreamId.isNullOrBlank()) addQueryParameter("audioStreamID", audioStreamId)
            // A subtitle id other than "0" is burned or sent with subtitles=auto; otherwise
            // subtitles=none is sent.
            if (!subtitleStreamId.isNullOrEmpty() && subtitleStreamId != "0") {
                addQueryParameter("subtitleStreamID", subtitleStreamId)
                addQueryParameter("subtitles", "auto")
            } else {
                addQueryParameter("subtitles", "none")
            }
        }.build().toString()
        // Call the decision endpoint before returning the start URL; failures are only logged.
        val decision = url.replace("/start.m3u8?", "/decision?")
        runCatching { getEmpty(decision) }
            .onFailure { err -> DiagLog.w("subs", "transcode decision failed before HLS: ${err.javaClass.simpleName}") }
        return url
    }

    // ---- servers & identity --------------------------------------------

    suspend fun listServers(): List<PlexServer> {
        // Lists servers from plex.tv using the current or stored token; with neither, it throws.
        val t = token ?: prefs.token() ?: throw IllegalStateException("Not signed in")
        val bodyStr = withContext(Dispatchers.IO) { fetchResources(t) }

        // The response is either a bare array or an object wrapping the devices.
        val devices: JSONArray = run {
            val trimmed = bodyStr.trim()
            // A reply starting with "[" is read as the device array; otherwise the devices are
            // taken from "resources", then MediaContainer.Device, then an empty array.
            if (trimmed.startsWith("[")) JSONArray(bodyStr)
            else {
                val obj = JSONObject(bodyStr)
                obj.optJSONArray("resources") ?: obj.optJSONObject("MediaContainer")?.optJSONArray("Device") ?: JSONArray()
            }
        }

        val out = ArrayList<PlexServer>()
        for (i in 0 until devices.length()) {
            val d = devices.getJSONObject(i)
            val provides = d.optString("provides", "")
            // Devices whose provides field does not mention "server" (players, for example) are
            // skipped.
            if (!provides.contains("server")) continue

            val connsArr = JsonUtil.array(d, "connections")
            val conns = ArrayList<PlexConnection>()
            for (ci in 0 until connsArr.length()) {
                val c = connsArr.getJSONObject(ci)
                // A blank address and a port of 0 or less are both stored as null.
                val address = c.optString("address", "").takeIf { it.isNotBlank() }
                val port = c.optInt("port", 0).takeIf { it > 0 }

                var uri = c.optString("uri", "")
                if (uri.isBlank()) {
                    val scheme = c.optString("protocol", "https")
                    if (!address.isNullOrBlank()) {
                        uri = "$scheme://$address" + (if (port != null) ":$port" else "")
                    }
                }
                uri = JsonUtil.ensureScheme(uri)
                // Connections with no usable URI, including one that is only a scheme, are left
                // out.
                if (uri.isBlank() || uri == "http://" || uri == "https://") continue

                conns.add(
                    PlexConnection(
                        uri = uri,
                        local = c.optBoolean("local", false),
                        relay = c.optBoolean("relay", false),
                        address = address,
                        port = port
                    )
                )
            }

            // A blank accessToken is stored as null; recoverConnection then falls back to the
            // account token.
            val accessToken = d.optString("accessToken", "")
            out.add(
                PlexServer(
                    name = d.optString("name", "Plex"),
                    clientId = d.optString("clientIdentifier", d.optString("id", "")),
                    provides = provides,
                    connections = conns,
                    accessToken = if (accessToken.isBlank()) null else accessToken,
                    owned = d.optBoolean("owned", false)
                )
            )
        }
        return out
    }

    /**
     * grandparentKey is passed straight to mapItem as the media index, so it picks which version's
     * streams are mapped.
     */
    suspend fun metadata(ratingKey: String, grandparentKey: Int = 0): PlexItem? {
        val url = pms(
            "/library/metadata/$ratingKey",
            mapOf("includeGuids" to "1", "includeMarkers" to "1", "includeChapters" to "1")
        )
        val root = getJson(url)
        // Maps only the first Metadata entry; a reply with none gives null.
        val meta = JsonUtil.firstObject(mc(root), "Metadata") ?: return null
        return mapItem(meta, grandparentKey)
    }

    // ---- hubs search ---------------------------------------------------

    /** A grouped hub of search results, scoped to a content area. */
    data class SearchGroup(val type: String, val title: String, val items: List<PlexItem>)

    /**
     * Returns at most limit items from the newest-added list, with GUIDs, markers and chapters
     * requested.
     */
    suspend fun recentlyAdded(
        sectionId: String,
        limit: Int
    ): List<PlexItem> {
        val url = pms(
            "/library/sections/$sectionId/recentlyAdded",
            mapOf(
                "X-Plex-Container-Start" to "0",
                "X-Plex-Container-Size" to limit.toString(),
                "includeGuids" to "1",
                "includeMarkers" to "1",
                "includeChapters" to "1"
            )
        )
        return itemsOf(getJson(url))
    }

    /**
     * A blank query returns an empty list without a request; limit caps results per hub on the
     * server side.
     */
    suspend fun hubsSearch(query: String, limit: Int = 30, scope: String = "all"): List<SearchGroup> {
        if (query.isBlank()) return emptyList()
        val url = pms(
            "/hubs/search",
            mapOf(
                "query" to query,
                "limit" to limit.toString(),
                "includeCollections" to "1",
                "includeAdvanced" to "1"
            )
        )
        val root = getJson(url)

        // The scope chooses which hub types are allowed; any scope other than the four named ones
        // behaves like "all".
        val allowed = when (scope) {
            "movie" -> setOf("movie")
            "show" -> setOf("show", "episode")
            "music" -> setOf("artist", "album", "track", "playlist")
            "live" -> setOf("channel", "clip")
            else -> setOf("movie", "show", "episode", "artist", "album", "track", "playlist", "collection", "channel", "clip")
        }

        val hubs = JsonUtil.array(mc(root), "Hub")
        val out = ArrayList<SearchGroup>()
        for (i in 0 until hubs.length()) {
            val h = hubs.optJSONObject(i) ?: continue
            // A hub without a type borrows the type of its first item.
            val hType = h.optString("type", "").ifBlank {
                JsonUtil.array(h, "Metadata").optJSONObject(0)?.optString("type", "") ?: ""
            }
            val hTitle = h.optString("title", "").ifBlank {
                hType.replaceFirstChar { it.uppercase() }
            }

            // In a narrow scope, hubs of other types are dropped here, while untyped hubs go on to
            // be checked by their first item's type.
            val isCollection = hType.isBlank() || allowed.contains(hType) || scope == "all"
            if (!isCollection) continue
            // Outside the allowed types, only collection hubs are kept in the "all" scope.
            if (scope == "all" && hType.isNotBlank() && !allowed.contains(hType)) {
                if (!hTitle.contains("collection", true)) continue
            }

            val items = JsonUtil.array(h, "Metadata")
                .let { arr -> ArrayList<PlexItem>().apply {
                    for (j in 0 until arr.length()) {
                        // Items that fail to map are dropped quietly, and a hub left empty is
                        // skipped.
                        val item = runCatching { mapItem(arr.getJSONObject(j)) }.getOrNull()
                        if (item != null) add(item)
                    }
                } }
            if (items.isEmpty()) continue

            val groupType = if (hType.isNotBlank()) hType else items.first().type
            if (!allowed.contains(groupType) && scope != "all") continue
            // A hub without a title is named from labelForType, so an untyped hub of movies
            // becomes "Movies".
            val groupTitle = if (hTitle.isNotBlank()) hTitle else labelForType(groupType)
            out.add(SearchGroup(groupType, groupTitle, items))
        }
        return out
    }

    /** Mark an item watched (mirrors Plex scrobble). */
    suspend fun markWatched(ratingKey: String): Boolean =
        putEmpty(
            pms(
                "/:/scrobble",
                mapOf(
                    "key" to ratingKey,
                    "identifier" to "com.plexapp.plugins.library"
                )
            )
        )

    /** Mark an item unwatched (mirrors Plex unscrobble). */
    suspend fun markUnwatched(ratingKey: String): Boolean =
        putEmpty(
            pms(
                "/:/unscrobble",
                mapOf(
                    "key" to ratingKey,
                    "identifier" to "com.plexapp.plugins.library"
                )
            )
        )

    /** Poll the PIN endpoint; returns the auth token once the user links. */
    suspend fun pollPin(pinId: Long): PinAuth {
        // An expired pin raises "expired" from fetchPinStatus; other errors raise a status
        // message.
        val root = withContext(Dispatchers.IO) { fetchPinStatus(pinId) }
        val tok = root.optString("authToken", "")
        // A blank authToken, or the literal text "null", means the user has not linked yet, and
        // both fields come back null.
        return if (tok.isBlank() || tok == "null") {
            PinAuth(null, null)
        } else {
            // When an account object exists, its title is used even if blank; the top-level title
            // is used only when account is absent.
            val email = root.optJSONObject("account")?.optString("title", "")
                ?: root.optString("title", "").takeIf { it.isNotBlank() && it != "null" }
            PinAuth(tok, email)
        }
    }

    /**
     * Tries to switch to another working connection of the current server.
     *
     * Uses the server's persisted connections. If none are persisted, re-fetches
     * the server resources from plex.tv, picks a server and saves it, then runs
     * [ServerPicker] on it.
     *
     * @return true if the base url changed; false otherwise.
     */
    suspend fun recoverConnection(): Boolean {
        // The check and set are separate steps on a volatile flag, and the finally block always
        // clears it.
        if (recovering) return false
        recovering = true
        return try {
            // The stored token is used here rather than the current field.
            val tkn = prefs.token().orEmpty()
            val previousBase = base
            // Persisted connection JSON is preferred; re-listing from plex.tv happens only when
            // none can be parsed.
            var server = ServerPicker.serverFromJson(prefs.serverConnectionsJson())

            if (server == null) {
                // No persisted connections: re-fetch the server resources.
                DiagLog.w("auth", "no persisted connections — re-fetching resources for failover")
                if (tkn.isBlank()) return false
                val savedToken = token
                // The stored token is put in place temporarily because listServers reads the field
                // first.
                token = tkn
                server = try {
                    val all = listServers()
                    // Prefers an owned server, then any server, then the first device. An empty
                    // list makes first() throw, which the catch turns into null.
                    all.firstOrNull { it.owned && it.provides.contains("server") }
                        ?: all.firstOrNull { it.provides.contains("server") }
                        ?: all.first()
                } catch (e: Exception) {
                    DiagLog.e("auth", "resources re-fetch failed", e); null
                } finally {
                    // Restores the caller's token even when the listing throws; the base is left
                    // untouched.
                    token = savedToken
                }
                if (server != null) {
                    // Seeds a base for the saved record: the previous base, else the server's best
                    // URI, else a fixed fallback string.
                    val seedBase = previousBase ?: server.bestUri() ?: "https://plex.example"
                    prefs.saveServer(
                        base = seedBase, name = server.name, serverId = server.clientId,
                        pmsToken = server.accessToken ?: tkn,
                        connectionsJson = ServerPicker.connectionsToJson(server),
                    )
                }
            }

            val srv = server ?: run {
                DiagLog.w("auth", "failover skipped — no server metadata")
                return false
            }
            val clientId = prefs.clientId()
            // ServerPicker probes the connections and is given the previous base, so it can keep
            // it; what it returns is saved as the current server even when nothing changed.
            val picked = ServerPicker.pick(http, srv, tkn, clientId, previousBase)
            prefs.saveServer(picked.baseUrl, srv.name, srv.clientId, picked.accessToken, ServerPicker.connectionsToJson(srv))
            // An unchanged base returns false, so getJson rethrows instead of retrying the same
            // host.
            if (picked.baseUrl == previousBase) {
                DiagLog.i("auth", "failover probe kept via=${picked.via}")
                return false
            }
            DiagLog.i("auth",
                "failover ${previousBase?.substringAfter("://")?.take(40)} → via=${picked.via} host=${picked.baseUrl.substringAfter("://").substringBefore('/')}")
            // base and token are switched before the callback fires, so listeners see the new
            // state.
            setServer(picked.baseUrl, picked.accessToken)
            onBaseChanged?.invoke(picked.baseUrl)
            true
        } catch (e: Exception) {
            DiagLog.e("auth", "failover failed", e)
            false
        } finally {
            recovering = false
        }
    }


    fun setServer(baseUrl: String, authToken: String) {
        base = baseUrl.trimEnd('/')
        token = authToken
    }

    /** Re-probes the server connection; any failure is ignored. */
    suspend fun reprobeInBackground() { runCatching { recoverConnection() } }

    /**
     * A blank query gives an empty page with total 0 and makes no request.
     */
    suspend fun search(query: String, start: Int, size: Int, type: String): PageResult {
        if (query.isBlank()) return PageResult(emptyList(), start, size, 0)
        // On the first page try the hub search, de-duplicated by type and id.
        if (start == 0) {
            // For the first page, hub results are de-duplicated by "type:id". If any remain, they
            // form the page, with total set to that count and no later pages.
            val groups = hubsSearch(query, size, type)
            val all = groups.flatMap { it.items }
            val seen = hashSetOf<String>()
            val unique = all.filter { seen.add("${it.type}:${it.id}") }
            if (unique.isNotEmpty()) return PageResult(unique, 0, size, unique.size)
        }
        // Paged /search, filtered by the requested type
        val json = getJson(pms("/search", mapOf(
            "query" to query, "X-Plex-Container-Start" to start.toString(),
            "X-Plex-Container-Size" to size.toString()
        )))
        val page = pageOf(json, start, size)
        val filtered = when (type) {
            "movie" -> page.items.filter { it.type == "movie" }
            "show" -> page.items.filter { it.type == "show" || it.type == "episode" }
            "music" -> page.items.filter { it.type == "artist" || it.type == "album" || it.type == "track" || it.type == "playlist" }
            else -> page.items
        }
        return page.copy(items = filtered)
    }

    /**
     * Requests one page of a section in the given sort order; filter is sent as the genre
     * parameter, and unwatchedOnly adds unwatched=1.
     */
    suspend fun sectionItems(sectionId: String, start: Int, size: Int, sort: String, unwatchedOnly: Boolean, filter: String?): PageResult {
        val p = mutableMapOf(
            "X-Plex-Container-Start" to start.toString(),
            "X-Plex-Container-Size" to size.toString(),
            "sort" to sort
        )
        if (unwatchedOnly) p["unwatched"] = "1"
        if (!filter.isNullOrBlank()) p["genre"] = filter
        val json = getJson(pms("/library/sections/$sectionId/all", p))
        return pageOf(json, start, size)
    }

    // Sends the timeline ping; paused and stopped states are also reported to /:/progress.
    suspend fun sendTimeline(ratingKey: String, state: String, time: Long, duration: Long, partKey: String) {
        // The success flags of both POSTs are ignored, while an I/O failure propagates to the
        // caller.
        postEmpty(timelineUrl(ratingKey, state, time, duration, partKey))
        if (state == "stopped" || state == "paused") {
            // The progress call is built directly on base, so it also carries the token in its
            // query.
            val url = (base + "/:/progress").toHttpUrl().newBuilder()
                .addQueryParameter("key", "/library/metadata/$ratingKey")
                .addQueryParameter("identifier", "com.plexapp.plugins.library")
                .addQueryParameter("time", time.toString())
                .addQueryParameter("state", state)
                .addQueryParameter("X-Plex-Token", token)
                .build()
            postEmpty(url.toString())
        }
    }

    /**
     * Returns the current base without its trailing slash, or null before setServer.
     */
    fun serverBase(): String? = base

    /** Selects the audio and/or subtitle stream for a media part. */
    suspend fun setPartStreams(partId: String, audioStreamId: String?, subtitleStreamId: String?) {
        // allParts=1 applies the chosen streams to every part of the item.
        val url = "$base/library/parts/$partId".toHttpUrl().newBuilder()
            .addQueryParameter("allParts", "1")
            .addQueryParameter("X-Plex-Token", token)
        // A null id leaves that stream type unchanged on the server, while "0" is sent as given.
        if (audioStreamId != null) url.addQueryParameter("audioStreamID", audioStreamId)
        if (subtitleStreamId != null) url.addQueryParameter("subtitleStreamID", subtitleStreamId)
        // The PUT's success flag is not returned, and I/O errors propagate.
        putEmpty(url.build().toString())
    }

    /** The show's current "up next" episode (Plex On Deck), or null when none is found. */
    suspend fun showOnDeck(showKey: String): PlexItem? {
        // Prefers the first episode in the on-deck list.
        val json = getJson(pms("/library/metadata/$showKey/onDeck"))
        itemsOf(json).firstOrNull { it.type == "episode" }?.let { return it }
        // Fall back to the first Metadata entry
        val mc = mc(json)
        // Otherwise maps the first Metadata entry of any type, giving null if it is absent or
        // fails to map.
        val b = JsonUtil.firstObject(mc, "Metadata") ?: return null
        return runCatching { mapItem(b) }.getOrNull()
    }

    /**
     * Stops the transcode session on the current base and discards any failure.
     */
    suspend fun stopTranscode(session: String?) {
        val url = "$base/video/:/transcode/universal/stop".toHttpUrl().newBuilder()
            .addQueryParameter("session", session).addQueryParameter("X-Plex-Token", token)
            .build().toString()
        // Failures while stopping the transcode are ignored.
        runCatching {
            // Runs through getJson, so a connection failure here can still start a recovery before
            // the error is swallowed.
            getJson(url)
        }
    }

    suspend fun surpriseMe(sectionKey: String?, kind: String?): PlexItem? {
        // Asks for one item in random order, so each call can return a different title.
        val params = mutableMapOf("X-Plex-Container-Start" to "0", "X-Plex-Container-Size" to "1", "sort" to "random")
        // kind "movie" sets type 1 and "show" sets type 2; any other kind leaves the section
        // unfiltered.
        if (kind == "movie") params["type"] = "1"; if (kind == "show") params["type"] = "2"
        val j = getJson(pms("/library/sections/$sectionKey/all", params))
        // An empty section gives null.
        return itemsOf(j).firstOrNull()
    }

    /**
     * Builds a server-side resized image URL for art; it returns null when art is blank or when
     * base or token is unset.
     */
    fun thumbUrl(art: String?, w: Int, h: Int): String? {
        if (art.isNullOrBlank() || base == null || token == null) return null
        val u = art
        // Logos keep their transparency.
        val clear = u.contains("clearLogo", true) || u.contains("/logo", true)
        val builder = "$base/photo/:/transcode".toHttpUrl().newBuilder()
        builder.addQueryParameter("width", w.toString()); builder.addQueryParameter("height", h.toString())
        // minSize and upscale let small sources be enlarged to the requested box.
        builder.addQueryParameter("minSize", "1"); builder.addQueryParameter("upscale", "1")
        builder.addQueryParameter("url", art)
        if (clear) builder.addQueryParameter("format", "png")
        builder.addQueryParameter("X-Plex-Token", token)
        return builder.build().toString()
    }

    /**
     * Builds the timeline ping URL. context carries the part key passed in by sendTimeline, and
     * time is also sent as playbackTime.
     */
    suspend fun timelineUrl(key: String?, state: String?, timeSec: Long, durationSec: Long, context: String?): String {
        val cid = cid()
        return "$base/:/timeline".toHttpUrl().newBuilder()
            .addQueryParameter("ratingKey", key).addQueryParameter("key", "/library/metadata/$key")
            .addQueryParameter("identifier", "com.plexapp.plugins.library").addQueryParameter("state", state)
            .addQueryParameter("time", timeSec.toString()).addQueryParameter("duration", durationSec.toString())
            .addQueryParameter("playbackTime", timeSec.toString()).addQueryParameter("X-Plex-Client-Identifier", cid)
            .addQueryParameter("X-Plex-Product", product).addQueryParameter("X-Plex-Platform", platform)
            .addQueryParameter("X-Plex-Device-Name", "Fatal Glass TV").addQueryParameter("context", context)
            .addQueryParameter("X-Plex-Token", token)
            .build().toString()
    }

    /**
     * Keeps only movie and show sections; music, photo and other section types are dropped.
     */
    suspend fun videoSections(): List<PlexSection> {
        val json = getJson(pms("/library/sections"))
        val dirs = JsonUtil.array(mc(json), "Directory")
        // The logged count is of every Directory entry, before the type filter.
        DiagLog.i("lib", "sections Directory count=${dirs.length()}")
        return (0 until dirs.length()).mapNotNull { i ->
            val dir = dirs.getJSONObject(i)
            val type = dir.optString("type", "")
            if (type == "movie" || type == "show") PlexSection(dir.optString("key", ""), dir.optString("title", ""), type)
            else null
        }
    }

    data class PlexUser(val title: String?, val thumb: String?)

    /**
     * Any HTTP status is turned into a Boolean; only I/O errors throw.
     */
    private suspend fun emptyRequest(url: String, auth: String?): Boolean = withContext(Dispatchers.IO) {
        /**
         * Accept is set first and then set again by plexHeaders with the same value, since
         * header() replaces it.
         */
        val req = Request.Builder().url(url).get().header("Accept", "application/json").apply { plexHeaders(auth).forEach { r -> header(r.key, r.value) } }.build()
        http.newCall(req).execute().use { r -> r.isSuccessful }
    }

    /**
     * A non-2xx status throws IllegalStateException("HTTP <code> <path>"), which getJson treats as
     * not a reason for failover.
     */
    private suspend fun jsonOnceRequest(url: String, auth: String?): JSONObject = withContext(Dispatchers.IO) {
        // The safe form of the path is used in both log lines and the exception message.
        val safe = JsonUtil.safePath(url)
        try {
            val req = Request.Builder().url(url).get()
                .apply { plexHeaders(auth).forEach { h -> header(h.key, h.value) } }
                .build()
            http.newCall(req).execute().use { resp ->
                val body = resp.body?.string() ?: ""
                if (!resp.isSuccessful) {
                    val msg = "HTTP ${resp.code} $safe"
                    DiagLog.w("http", "GET ${resp.code} path=$safe")
                    throw IllegalStateException(msg)
                }
                // A blank 2xx body returns a default-constructed JSONObject without parsing.
                if (body.isBlank()) return@withContext JSONObject()
                val trimmed = body.trim()
                // Plex can respond with a top-level array; wrap it under a helper key.
                return@withContext if (trimmed.startsWith("[")) {
                    JSONObject().apply { put("_arr", JSONArray(trimmed)) }
                } else {
                    JSONObject(trimmed)
                }
            }
        } catch (e: Exception) {
            // HTTP errors were already logged above, so only transport and parse failures are
            // logged here before the rethrow.
            if (e.message?.startsWith("HTTP ") != true) DiagLog.e("http", "GET fail ${e.javaClass.simpleName} path=$safe", e)
            throw e
        }
    }

    /**
     * Asks plex.tv for resources with HTTPS and relay connections included; the raw body is parsed
     * by listServers.
     */
    private suspend fun fetchResources(tok: String?): String = withContext(Dispatchers.IO) {
        val req = Request.Builder()
            .url("https://plex.tv/api/v2/resources?includeHttps=1&includeRelay=1")
            .get()
            .apply { plexHeaders(tok).forEach { r -> header(r.key, r.value) } }
            .build()
        // A non-2xx status throws; a missing body returns "".
        http.newCall(req).execute().use { r ->
            check(r.isSuccessful) { "Resources HTTP ${r.code}" }
            r.body?.string() ?: ""
        }
    }

    /**
     * Polls a pin without a token, since the pin id alone identifies it.
     */
    private suspend fun fetchPinStatus(id: Long): JSONObject = withContext(Dispatchers.IO) {
        val req = Request.Builder()
            .url("https://plex.tv/api/v2/pins/$id")
            .get()
            .apply { plexHeaders(null).forEach { r -> header(r.key, r.value) } }
            .build()
        http.newCall(req).execute().use { r ->
            val body = r.body?.string() ?: ""
            // Plex returns 404 for an expired or deleted pin; keep that distinct from other errors.
            if (r.code == 404) throw IllegalStateException("expired")
            if (!r.isSuccessful) throw IllegalStateException("PIN poll HTTP ${r.code}")
            // A blank success body gives a default-constructed JSONObject.
            return@withContext if (body.isBlank()) JSONObject() else JSONObject(body)
        }
    }

    /**
     * Any HTTP status is turned into a Boolean, and I/O errors propagate; there is no recovery.
     */
    private suspend fun postEmpty(url: String, auth: String? = token): Boolean = withContext(Dispatchers.IO) {
        val req = Request.Builder().url(url).post(ByteArray(0).toRequestBody())
            .apply { plexHeaders(auth).forEach { r -> header(r.key, r.value) } }
            .build()
        http.newCall(req).execute().use { r -> r.isSuccessful }
    }

    // ---------- HTTP ----------
    private suspend fun putEmpty(url: String, auth: String? = token): Boolean = withContext(Dispatchers.IO) {
        val req = Request.Builder().url(url).put(ByteArray(0).toRequestBody())
            .apply { plexHeaders(auth).forEach { r -> header(r.key, r.value) } }
            .build()
        http.newCall(req).execute().use { r -> r.isSuccessful }
    }

    // ---- Continue Watching ----------------------------------------------------------
    // "Remove from Continue Watching": PUT /actions/removeFromContinueWatching?ratingKey=<id> on the server.
    // Returns the HTTP status code.
    suspend fun removeFromContinueWatching(id: String): Int = withContext(Dispatchers.IO) {
        require(id.isNotBlank()) { "No item to remove" }
        val url = pms("/actions/removeFromContinueWatching", mapOf("ratingKey" to id))
        val req = Request.Builder().url(url).put(ByteArray(0).toRequestBody())
            .apply { plexHeaders(token).forEach { r -> header(r.key, r.value) } }
            .build()
        http.newCall(req).execute().use { r -> r.code }
    }

    /**
     * Sorts subtitle codecs into image and text groups, ignoring case; a null or unknown codec is
     * neither.
     */
    companion object {
        /**
         * Text codecs that isTextSub accepts, compared in lower case.
         */
        private val TEXT_SUBS = setOf("srt", "ass", "ssa", "vtt", "webvtt", "mov_text", "tx3g", "text")
        fun isImageSub(codec: String?): Boolean {
            val c = codec?.lowercase()
            // A null codec matches nothing in the list, so it gives false.
            return c in listOf("pgs", "vobsub", "dvd", "dvdsub", "hdmv_pgs_subtitle", "x-pgs")
        }
        fun isTextSub(codec: String?): Boolean = codec?.lowercase() in TEXT_SUBS
    }
}
