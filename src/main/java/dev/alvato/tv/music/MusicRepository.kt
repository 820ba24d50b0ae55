package dev.alvato.tv.music

import dev.alvato.tv.data.AppPrefs
import dev.alvato.tv.data.JsonUtil
import dev.alvato.tv.data.JumpIndex
import dev.alvato.tv.data.PageResult
import dev.alvato.tv.data.PlexItem
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Plex music library client. JSON containers, `X-Plex-Token` query auth,
 * instance base URL provided at runtime.
 */
class MusicRepository(private val http: OkHttpClient, private val prefs: AppPrefs) {

    private var base: String? = null
    private var token: String? = null

    /**
     * Lambdas, so lyrics lookups read the current base and token after a rebind.
     */
    private val lyricsSource = LyricsSource(http, { base }, { token })

    /** Point the client at the paired instance. Cheap — call once the token is known. */
    fun bind(baseUrl: String?, token: String?) {
        // Paths start with "/", so a trailing slash would double up in base + path.
        val b = baseUrl?.trimEnd('/')
        // A different instance invalidates its cache + the in-memory section list.
        if (b != base) {
            // The memo and art cache belong to the old base. Both are dropped so they cannot leak
            // across servers.
            sectionsMemo = null
            artCacheLoadedFor = null
            artCache.clear()
        }
        base = b
        this.token = token
    }

    /** Libraries of type `artist` (music). */
    suspend fun musicSections(): List<Pair<String, String>> {
        val current = base
        // The memo is tied to the base it was fetched from, so it never answers for another
        // server.
        sectionsMemo?.let { if (it.first == current) return it.second }
        val json = getJson(pms("/library/sections"))
        val sections = parseSections(json)
        writeCache("sections", json)
        // Only a bound base can key the memo.
        if (current != null) sectionsMemo = current to sections
        return sections
    }

    /** Artists for a music section, alphabetical, windowed. */
    suspend fun artists(sectionKey: String, start: Int = 0, size: Int = 60): PageResult {
        val url = pms(
            "/library/sections/$sectionKey/all",
            mapOf(
                "type" to "8", // Plex artist type
                "X-Plex-Container-Start" to start.toString(),
                "X-Plex-Container-Size" to size.toString(),
                "sort" to "titleSort:asc",
            ),
        )
        val json = getJson(url)
        // Cache only the first window — that's the instant cold-open screen.
        if (start == 0) writeCache(artistsKey(sectionKey), json)
        return pageMeta(json, start, size, "artist")
    }

    /** Jump-bar characters of a section, each with its item count. */
    suspend fun firstCharacters(sectionKey: String, type: Int): List<Pair<String, Int>> {
        val json = getJson(pms("/library/sections/$sectionKey/firstCharacter", mapOf("type" to type.toString())))
        val dirs = mc(json).optJSONArray("Directory") ?: return emptyList()
        return JumpIndex.normalise(
            (0 until dirs.length()).map { i ->
                val o = dirs.getJSONObject(i)
                o.optString("title", "") to o.optInt("size", 0)
            }
        )
    }

    /**
     * Apply the saved artist art onto artists that lack server art, and pull the
     * Various Artists placeholders into one row.
     */
    private fun applyCachedArt(page: PageResult): PageResult {
        loadArtCache()
        val items = mergeVariousArtists(page.items).map { raw ->
            val a0 = normalizeArtist(raw)
            // Placeholder server art counts as none, so cached art can replace it.
            val server = a0.thumb?.takeUnless(MusicJson::placeholderArt)
            val merged = when {
                // When nothing is cached, the thumb is set to the filtered server value, which
                // drops placeholder art.
                !server.isNullOrBlank() -> a0.copy(thumb = server)
                else -> artCache[raw.id]?.let { decodeArt(a0, it) } ?: a0.copy(thumb = server)
            }
            merged
        }
        return page.copy(items = items)
    }

    // --- persisted artist artwork --- one map of artist id to cover URLs, kept in a
    // single cache file per server.

    @Volatile
    private var artCacheLoadedFor: String? = null
    private val artCache = ConcurrentHashMap<String, String>()

    private fun loadArtCache() {
        val b = base ?: return
        // The base is marked loaded before the file is read, so a missing or unreadable file is
        // not retried on every call.
        if (artCacheLoadedFor == b) return
        artCacheLoadedFor = b
        val o = readCache("artist-art") ?: return
        val keys = o.keys()
        while (keys.hasNext()) { val k = keys.next(); artCache[k] = o.optString(k, "") }
    }

    private fun saveArtCache() {
        val o = JSONObject()
        for ((k, v) in artCache) o.put(k, v)
        writeCache("artist-art", o)
    }

    private fun decodeArt(a: PlexItem, art: String): PlexItem {
        // thumb and art are two URLs, so tabs are safe in the cache file.
        val parts = art.split('\t')
        return a.copy(
            thumb = parts.getOrNull(0)?.takeIf { it.isNotBlank() },
            art = parts.getOrNull(1)?.takeIf { it.isNotBlank() },
        )
    }

    /** Cached first window of artists, with saved art applied. */
    suspend fun cachedArtists(sectionKey: String): PageResult? =
        withContext(Dispatchers.IO) {
            // Only the first window is cached, so start is always 0.
            readCache(artistsKey(sectionKey))?.let { applyCachedArt(pageMeta(it, 0, 1, "artist")) }
        }

    /**
     * On-disk cache for music browsing: one JSON file per key, named by a hash of the
     * bound server and the key.
     */
    var cacheDir: File? = null

    private fun cacheFile(key: String): File? {
        val d = cacheDir ?: return null
        val b = base ?: return null
        // The key mixes the bound base and the cache key, so two servers never share a file and
        // keys holding "/" still map to a flat name. The 40-char SHA-1 hex is cut to 24 chars,
        // giving files like "m-<24 hex>.json".
        val h = MessageDigest.getInstance("SHA-1")
            .digest("$b|$key".toByteArray()).joinToString("") { "%02x".format(it) }.take(24)
        return File(d, "m-$h.json")
    }

    private fun readCache(key: String): JSONObject? {
        val f = cacheFile(key) ?: return null
        if (!f.isFile) return null
        // A corrupt file reads as no cache.
        return runCatching { JSONObject(f.readText()) }.getOrNull()
    }

    @Volatile
    private var sectionsMemo: Pair<String, List<Pair<String, String>>>? = null

    private fun writeCache(key: String, o: JSONObject) {
        val f = cacheFile(key) ?: return
        runCatching {
            f.parentFile?.mkdirs()
            // The file is written to ".tmp" and then renamed, so a reader never parses a
            // half-written file. Any I/O failure is swallowed and leaves the cache as it was.
            val tmp = File(f.path + ".tmp")
            tmp.writeText(o.toString())
            tmp.renameTo(f)
        }
    }

    private fun artistsKey(sectionKey: String) = "artists/$sectionKey"

    private fun albumsKey(sectionKey: String, sort: String) = "albums/$sectionKey/$sort"

    /** Cached first window for albums instant warm open. */
    suspend fun cachedAlbums(sectionKey: String, sort: String = "titleSort:asc"): PageResult? =
        withContext(Dispatchers.IO) {
            readCache(albumsKey(sectionKey, sort))?.let { pageMeta(it, 0, 1, "album") }
        }

    /** Cached sections list (cold-open when we have a prior launch). */
    suspend fun cachedSections(): List<Pair<String, String>>? =
        withContext(Dispatchers.IO) { readCache("sections")?.let { parseSections(it) } }

    /** Cached playlists list. */
    suspend fun cachedPlaylists(): List<PlexItem>? =
        withContext(Dispatchers.IO) { readCache("playlists")?.let { parsePlaylists(it) } }

    private fun parseSections(json: JSONObject): List<Pair<String, String>> =
        mc(json).optJSONArray("Directory")?.let { ms ->
            (0 until ms.length()).mapNotNull { i ->
                val o = ms.getJSONObject(i)
                // Non-music libraries are skipped.
                if (o.optString("type") != "artist") null
                else Pair(o.optString("key"), o.optString("title"))
            }
        } ?: emptyList()

    private fun parsePlaylists(json: JSONObject): List<PlexItem> =
        mc(json).optJSONArray("Metadata")?.let { ms ->
            (0 until ms.length()).map { i ->
                val o = ms.getJSONObject(i)
                PlexItem(
                    id = o.optString("ratingKey"),
                    type = "playlist",
                    title = o.optString("title"),
                    thumb = o.optString("composite").ifBlank { o.optString("thumb") }.ifBlank { null },
                    leafCount = o.optInt("leafCount", 0).takeIf { it > 0 },
                )
            }
        } ?: emptyList()

    /**
     * Albums in a music section, server-side sorted, lazily windowed. Cache only the
     * first window, since that is the instant warm open.
     */
    suspend fun albums(sectionKey: String, start: Int = 0, size: Int = 60,
        sort: String = "titleSort:asc"
    ): PageResult {
        val json = getJson(pms(
            "/library/sections/$sectionKey/all",
            mapOf(
                "type" to "9", // Plex album type
                "X-Plex-Container-Start" to start.toString(),
                "X-Plex-Container-Size" to size.toString(),
                "sort" to sort,
            ),
        ))
        // The sort is part of the key, so recentAlbums and albums keep separate cached windows.
        if (start == 0) writeCache(albumsKey(sectionKey, sort), json)
        return pageMeta(json, start, size, "album")
    }

    /**
     * Most recently added albums, newest first.
     * This is a separate sort ordering over the same album set as [albums], so it has
     * its own cache key.
     */
    suspend fun recentAlbums(sectionKey: String, start: Int = 0, size: Int = 60): PageResult =
        albums(sectionKey, start, size, "addedAt:desc")

    /**
     * Albums of one artist: its children, the first music section filtered by artist id,
     * and albums rebuilt from its tracks, merged and with blank ones filled in.
     */
    suspend fun albumsForArtist(artistId: String): List<PlexItem> {
        // Each source falls back to an empty list, so one failing request does not lose the
        // others' albums.
        val direct = runCatching { children(artistId) }.getOrDefault(emptyList())
            .filter { it.type == "album" || (it.type != "track" && it.partKey == null) }
        val sectionKey = runCatching { musicSections().firstOrNull()?.first }.getOrNull()
        // Only the first music section is searched.
        val view = if (sectionKey == null) emptyList() else runCatching {
            MusicJson.parseContainer(mc(getJson(pms("/library/sections/$sectionKey/all", mapOf(
                "type" to "9", "artist.id" to artistId,
                "X-Plex-Container-Start" to "0", "X-Plex-Container-Size" to "100",
            )))))
                .filter { it.type == "album" || it.partKey == null }
        }.getOrDefault(emptyList())
        val fromLeaves = runCatching { albumsFromLeaves(allLeavesTracks(artistId)) }.getOrDefault(emptyList())
        val merged = mergeArtistAlbums(direct, view, fromLeaves)
        return enrichBlankAlbums(merged)
    }

    /** Fill in placeholder album titles and missing art from the album's tracks. */
    private suspend fun enrichBlankAlbums(merged: List<PlexItem>): List<PlexItem> =
        merged.map { a ->
            val needTitle = MusicJson.placeholderTitle(a.title)
            // Art is needed only when both thumb and art are placeholders.
            val needArt = MusicJson.placeholderArt(a.thumb) && MusicJson.placeholderArt(a.art)
            if (!needTitle && !needArt) return@map a
            val tracks = runCatching { tracksOf(a.id) }.getOrDefault(emptyList())
            if (tracks.isEmpty()) return@map a
            var title = a.title
            var year = a.year
            var thumb = a.thumb
            var art = a.art
            if (needTitle) {
                // Prefer an album name taken from the tracks' folder, then a usable tagline.
                val path = tracks.mapNotNull { MusicJson.albumTitleFromPath(it.fileTail) }.firstOrNull { it.isNotBlank() }
                if (path != null) {
                    val (t, y) = MusicJson.presentPathAlbum(path)
                    title = t
                    if (y != null) year = y
                } else {
                    title = tracks.mapNotNull { it.tagline }
                        .firstOrNull { !MusicJson.placeholderTitle(it) } ?: title
                }
                // Still generic after the path and tagline steps, so one extra metadata request is
                // made.
                if (title.isBlank() || title == "Untitled" || title == "Album") {
                    // Last resort: read the first track's file path from its own metadata.
                    val tid = tracks.firstOrNull()?.id
                    if (tid != null) {
                        val fromFile = runCatching {
                            val meta = mc(getJson(pms("/library/metadata/$tid")))
                                .optJSONArray("Metadata")?.optJSONObject(0)
                            if (meta == null) null else {
                                val file = meta.optJSONArray("Media")?.optJSONObject(0)
                                    ?.optJSONArray("Part")?.optJSONObject(0)
                                    ?.optString("file", "")
                                MusicJson.titleFromFilePath(file, "album")
                            }
                        }.getOrNull()
                        if (fromFile != null && fromFile.isNotBlank()) {
                            val (t, y) = MusicJson.presentPathAlbum(fromFile)
                            title = t
                            if (y != null) year = y
                        }
                    }
                }
            }
            if (needArt) {
                thumb = tracks.mapNotNull { it.thumb }.firstOrNull() ?: thumb
                // Art falls back to the thumb when no track has art.
                art = tracks.mapNotNull { it.art }.firstOrNull() ?: art ?: thumb
            }
            // A blank result keeps the album's original title.
            a.copy(title = title.ifBlank { a.title }, year = year, thumb = thumb, art = art)
        }

    /** Rebuild albums from flat tracks, grouped by their parent id. */
    fun albumsFromLeaves(tracks: List<PlexItem>): List<PlexItem> {
        val byAlbum = LinkedHashMap<String, PlexItem>()
        for (t in tracks) {
            // Tracks without a parent id cannot be grouped and are skipped.
            val key = t.parentId?.takeIf { it.isNotBlank() } ?: continue
            val prev = byAlbum[key]
            val fromPath = MusicJson.albumTitleFromPath(t.fileTail)?.let { MusicJson.presentPathAlbum(it) }
            val tagline = t.tagline?.takeUnless { MusicJson.placeholderTitle(it) }
            // Title precedence is folder name, then a non-placeholder tagline, then the earlier
            // track's named title, then "Album". A later track's folder title replaces an earlier
            // one.
            val title = fromPath?.first ?: tagline
                ?: prev?.title?.takeUnless { MusicJson.placeholderTitle(it) } ?: "Album"
            val year = fromPath?.second ?: prev?.year
            val thumb = t.thumb ?: prev?.thumb
            val art = t.art ?: prev?.art ?: thumb
            byAlbum[key] = PlexItem(
                id = key,
                type = "album",
                title = title,
                showTitle = t.showTitle,
                year = year,
                thumb = thumb,
                art = art,
                leafCount = (prev?.leafCount ?: 0) + 1,
            )
        }
        // LinkedHashMap keeps albums in the order their first track appeared.
        return byAlbum.values.toList()
    }

    /** Merge album lists by id; a named title wins over a placeholder one. */
    fun combineAlbums(vararg groups: List<PlexItem>): List<PlexItem> {
        fun named(title: String): Boolean = !MusicJson.placeholderTitle(title)
        val byId = LinkedHashMap<String, PlexItem>()
        for (group in groups) {
            for (a in group) {
                // Rows with a blank id cannot be matched and are dropped.
                if (a.id.isBlank()) continue
                val prev = byId[a.id]
                if (prev == null) {
                    byId[a.id] = a
                    continue
                }
                // Only a named title replacing a placeholder counts as better. Then its year is
                // preferred too. Otherwise the earlier group's values win.
                val better = named(a.title) && !named(prev.title)
                val title = if (better || prev.title.isBlank()) a.title else prev.title
                val year = if (better) a.year ?: prev.year else prev.year ?: a.year
                // The first non-null thumb and art win. The larger known leafCount is kept, and it
                // stays null when both are null.
                byId[a.id] = prev.copy(
                    title = title,
                    showTitle = prev.showTitle ?: a.showTitle,
                    year = year,
                    thumb = prev.thumb ?: a.thumb,
                    art = prev.art ?: a.art,
                    leafCount = listOfNotNull(prev.leafCount, a.leafCount).maxOrNull(),
                )
            }
        }
        return byId.values.toList()
    }

    fun mergeArtistAlbums(children: List<PlexItem>, section: List<PlexItem>, fromLeaves: List<PlexItem>): List<PlexItem> {
        val combined = combineAlbums(children, section)
        // Named ids are taken before the leaf-built albums join, so albums known only from tracks
        // sort last. sortedBy is stable (false sorts before true), so each group keeps its merge
        // order.
        val namedIds = combined.filter { !MusicJson.placeholderTitle(it.title) }.map { it.id }.toSet()
        // Albums the library already names come first.
        return combineAlbums(combined, fromLeaves).sortedBy { it.id !in namedIds }
    }

    /** Flat tracks under an artist (`allLeaves`). */
    suspend fun allLeavesTracks(artistId: String): List<PlexItem> =
        MusicJson.parseContainer(mc(getJson(pms("/library/metadata/$artistId/allLeaves",
            mapOf("X-Plex-Container-Start" to "0", "X-Plex-Container-Size" to "500")))))
            .filter { it.type == "track" || it.partKey != null }

    /**
     * Artist ids that stand for Various Artists: the given one, matching library rows,
     * and matching rows found in the first music section.
     */
    suspend fun companionVariousArtistIds(artistId: String, libraryArtists: List<PlexItem> = emptyList()): List<String> {
        // Unlike the check in mergeVariousArtists, this also matches rows already merged
        // ("merged:" summary).
        fun isVA(it: PlexItem): Boolean {
            val t = it.title.trim()
            return t.isBlank() || t == "?" || t.equals("various", ignoreCase = true) ||
                t.equals("Various Artists", true) || it.summary == "unnamed" ||
                it.summary?.startsWith("merged:") == true
        }
        // A set, so ids found by several lookups appear once, with the given id first.
        val ids = mutableSetOf(artistId)
        libraryArtists.filter { isVA(it) }.forEach { ids.add(it.id) }
        val sec = musicSections().firstOrNull()?.first ?: return ids.toList()
        // Each lookup fails on its own. A failed request only means fewer ids.
        runCatching {
            getJson(pms(
                "/library/sections/$sec/all",
                mapOf(
                    "type" to "8",
                    "title" to "Various Artists",
                    "X-Plex-Container-Start" to "0",
                    "X-Plex-Container-Size" to "20",
                ),
            )).let { MusicJson.parseContainer(mc(it)).filter { a -> isVA(a) } }
                .forEach { ids.add(it.id) }
        }
        // Scans only the first 12 artists by title sort.
        runCatching {
            getJson(pms(
                "/library/sections/$sec/all",
                mapOf(
                    "type" to "8",
                    "sort" to "titleSort:asc",
                    "X-Plex-Container-Start" to "0",
                    "X-Plex-Container-Size" to "12",
                ),
            )).let { MusicJson.parseContainer(mc(it)) }
                .filter { isVA(it) }
                .forEach { ids.add(it.id) }
        }
        return ids.toList()
    }

    /** Fill in missing artist art, remembering found covers in the artist-art cache. */
    suspend fun enrichArtistArt(artists: List<PlexItem>): List<PlexItem> = coroutineScope {
        loadArtCache()
        // Covers of the first music section, fetched at most once per pass.
        var ownArt: List<String>? = null
        // Shared lock — check-then-set would let N workers each fetch the section's albums.
        val libCovers = Mutex()
        // At most 6 artists are looked up at once.
        val sem = Semaphore(6)
        val updated = AtomicBoolean(false)
        suspend fun sectionCovers(): List<String> = libCovers.withLock {
            ownArt ?: run {
                val computed = musicSections().firstOrNull()?.let { (key, _) ->
                    runCatching {
                        albums(key, 0, 24).items.mapNotNull { it.thumb ?: it.art }
                            .filter { it.isNotBlank() }.distinct().take(4)
                    }.getOrDefault(emptyList())
                } ?: emptyList()
                ownArt = computed
                computed
            }
        }
        val out = artists.map { artist ->
            async(Dispatchers.IO) {
                // The enriched copy for one artist: keep a real thumb, else the cached art, else a collage of covers, else a single cover, else whatever thumb came with it.
                val normalized = normalizeArtist(artist)
                // A placeholder thumb counts as no thumb, so it falls through to the cache and covers.
                val thumb = normalized.thumb?.takeUnless { MusicJson.placeholderArt(it) }
                // A real thumb stands on its own.
                if (!thumb.isNullOrBlank()) return@async normalized.copy(thumb = thumb)
                artCache[artist.id]?.let { cached ->
                    // The cached blob is the chosen photo (first half) and the collage (second half).
                    return@async decodeArt(normalized, cached)
                }
                // The permit bounds concurrent fetches. The section fallback runs outside it.
                val covers = sem.withPermit {
                    // Prefer the artist's album children, and fall back to its albums' art.
                    val children = runCatching { children(artist.id) }.getOrDefault(emptyList())
                    val kids = children.filter { it.type == "album" || (it.type != "track" && it.partKey == null) }
                    val own = coversOf(kids)
                    // Two own covers are enough for a collage. Otherwise album art is tried, keeping the
                    // single own cover if that finds none.
                    if (own.size >= 2) own else coversOf(runCatching { albumsForArtist(artist.id) }.getOrDefault(emptyList())).ifEmpty { own }
                }.let { own ->
                    // An artist with no covers of its own borrows the section's album art.
                    if (own.isEmpty() && (normalized.title.contains("Various Artists") || artist.summary == "unnamed")) sectionCovers() else own
                }
                val result = when {
                    // Here thumb is null or blank, so the collage carries the art.
                    covers.size >= 2 -> normalized.copy(thumb = thumb, art = "collage:" + covers.joinToString("|"))
                    covers.size == 1 -> normalized.copy(thumb = covers[0], art = covers[0])
                    else -> normalized.copy(thumb = thumb)
                }
                // Cache the CHOSEN photo (thumb) + collage (art).
                artCache[artist.id] = (result.thumb ?: "") + "\t" + (result.art ?: "")
                updated.set(true)
                result
            }
        }.awaitAll()
        // The file is written once, after every worker is done, and only when some new entry was
        // added.
        if (updated.get()) withContext(Dispatchers.IO) { saveArtCache() }
        out
    }

    /** Up to 4 distinct, real cover thumbs — the ones a collage tiles. */
    private fun coversOf(items: List<PlexItem>): List<String> = items
        .mapNotNull { it.thumb ?: it.art }
        .filter { it.isNotBlank() && !it.startsWith("blank", ignoreCase = true) }
        .distinct()
        .take(4)

    /** Direct children of a metadata node (an artist's albums). */
    suspend fun children(parentKey: String): List<PlexItem> {
        val json = getJson(pms("/library/metadata/$parentKey/children"))
        return MusicJson.parseContainer(mc(json))
    }

    /** Tracks of an album. */
    suspend fun tracksOf(albumKey: String): List<PlexItem> {
        val json = getJson(pms("/library/metadata/$albumKey/children"))
        return MusicJson.parseContainer(mc(json)).filter { it.type == "track" || it.partKey != null }
    }

    /**
     * One Various Artists row: placeholder artist rows are folded into the best-scored
     * one, whose summary lists the merged ids.
     */
    fun mergeVariousArtists(artists: List<PlexItem>): List<PlexItem> {
        fun isVA(a: PlexItem): Boolean {
            val t = a.title.trim()
            return t.isBlank() || t == "?" || t.equals("various", ignoreCase = true) ||
                t.equals("Various Artists", true) || a.summary == "unnamed"
        }
        fun score(a: PlexItem): Int =
            (if (!a.thumb.isNullOrBlank()) 1000 else 0) +
            (if (!a.art.isNullOrBlank()) 100 else 0) +
            (a.childCount ?: 0) + (a.leafCount ?: 0)
        val gluers = artists.filter { isVA(it) }
        // With fewer than two placeholder rows there is nothing to merge, only a rename.
        if (gluers.size < 2) return artists.map { if (isVA(it)) it.copy(title = "Various Artists") else it }
        // Score ranks real thumb above art above item counts. Thumb, art, 5 children and 40 leaves
        // give 1145. Ties go to the lower id, so the kept row is stable between loads.
        val ranked = gluers.sortedWith(compareByDescending<PlexItem> { score(it) }.thenBy { it.id })
        val best = ranked.first()
        // Includes the kept row's own id, so the summary lists every merged row.
        val ids = ranked.map { it.id }.distinct()
        return buildList {
            var kept = false
            for (item in artists) {
                if (isVA(item)) {
                    // The merged row takes the position of the first placeholder row. Later ones
                    // are dropped.
                    if (!kept) { add(best.copy(title = "Various Artists", summary = "merged:" + ids.joinToString(","))); kept = true }
                } else add(item)
            }
        }
    }

    /** Blank, "?" and "various" artist titles become "Various Artists"; others are trimmed. */
    private fun normalizeArtist(a: PlexItem): PlexItem {
        val t = a.title.trim()
        val title = when {
            t.isBlank() || t == "?" || t.equals("various", ignoreCase = true) -> "Various Artists"
            else -> t
        }
        // Returns the same instance when the title is already normalised.
        return if (title == a.title) a else a.copy(title = title)
    }

    suspend fun playlists(): List<PlexItem> {
        val json = getJson(pms("/playlists", mapOf("playlistType" to "audio")))
        writeCache("playlists", json)
        return parsePlaylists(json)
    }

    suspend fun playlistItems(playlistKey: String): List<PlexItem> {
        val json = getJson(pms("/playlists/$playlistKey/items"))
        return MusicJson.parseContainer(mc(json)).filter { it.type == "track" || it.partKey != null }
    }

    /** Lyrics for a track, looked up off the main thread. */
    suspend fun lyricsFor(track: PlexItem): Lyrics? {
        // Any failure leaves meta null, so every field fetch reads falls back to the track's own values.
        val meta = runCatching { mc(getJson(pms("/library/metadata/${track.id}"))).optJSONArray("Metadata")?.optJSONObject(0) }.getOrNull()
        return withContext(Dispatchers.IO) { lyricsSource.fetch(track, meta) }
    }

    /**
     * Stream URL for a track: the direct part when known, else a 320 kbps MP3 from the
     * universal music transcoder.
     */
    fun playUrl(track: PlexItem): String {
        val part = track.partKey
        // A known part is streamed directly from base + part key.
        return if (!part.isNullOrBlank()) {
            (base + part).toHttpUrl().newBuilder()
                .addQueryParameter("X-Plex-Token", token)
                .build().toString()
        } else {
            (base + "/music/:/transcode/universal/start.mp3").toHttpUrl().newBuilder()
                .addQueryParameter("path", "/library/metadata/${track.id}")
                .addQueryParameter("mediaIndex", "0")
                .addQueryParameter("partIndex", "0")
                .addQueryParameter("protocol", "http")
                .addQueryParameter("directPlay", "0")
                .addQueryParameter("musicBitrate", "320")
                .addQueryParameter("X-Plex-Client-Identifier", "tv")
                .addQueryParameter("X-Plex-Token", token)
                .build().toString()
        }
    }

    // --- plumbing ---

    private suspend fun cid(): String = prefs.clientId()

    /**
     * execute() blocks, so the call runs on the IO dispatcher.
     */
    private suspend fun getJson(url: String): JSONObject = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(url).get().apply { header("Accept", "application/json"); header("X-Plex-Token", token ?: ""); header("X-Plex-Client-Identifier", cid()); header("X-Plex-Product", "Fatal Glass") }
        http.newCall(request.build()).execute().use { response ->
            val body = response.body?.string().orEmpty()
            // The body is read before the status check. A non-2xx response throws with its code.
            check(response.isSuccessful) { "HTTP ${response.code}" }
            // A blank body becomes "{}".
            JSONObject(body.ifBlank { "{}" })
        }
    }

    private fun pms(path: String, query: Map<String, String?> = emptyMap()): String {
        // Throws if bind was never given a base URL.
        val builder = (base!! + path).toHttpUrl().newBuilder()
        // Null query values are left out.
        for ((k, v) in query) if (v != null) builder.addQueryParameter(k, v)
        // The token goes on every URL. A null token adds the name with no value.
        builder.addQueryParameter("X-Plex-Token", token)
        return builder.build().toString()
    }

    // Plex JSON objects live under the top-level "MediaContainer" key.
    private fun mc(json: JSONObject): JSONObject =
        json.optJSONObject("MediaContainer") ?: json

    private fun mapTrack(json: JSONObject): PlexItem = MusicJson.parseMetadata(json)

    /** Build a [PageResult] from a paged Plex response (totalSize + Metadata[]). */
    private fun pageMeta(json: JSONObject, start: Int, size: Int, expectType: String): PageResult {
        val mc = mc(json)
        // A missing or negative totalSize becomes null (unknown).
        val total = if (mc.has("totalSize")) mc.optInt("totalSize", 0).takeIf { it >= 0 } else null
        val ms = JsonUtil.array(mc, "Metadata")
        val items = (0 until ms.length()).map { i ->
            val item = MusicJson.parseMetadata(ms.getJSONObject(i))
            // Rows with no type get the type the caller asked for.
            if (item.type.isBlank()) item.copy(type = expectType) else item
        }
        return PageResult(items, start, size, total)
    }
}
