/*
 * Keeps the app's persisted settings in one Preferences DataStore: the signed-in account and
 * chosen server, playback toggles, home-screen layout, update-check state, screen area, recent
 * searches, lyrics style, and a Last.fm top-songs cache with a daily call budget. Most getters
 * take a single snapshot with data.map { ... }.first(), and setters write inside edit. Home layout
 * is one JSON object that homeJson reads and saveHomeJson writes back whole. The top-songs cache
 * and the daily quota are also JSON objects, rebuilt and rewritten on each change. Boolean options
 * are stored as text flags and read with a default when the key is absent.
 */
package dev.alvato.tv.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import kotlin.math.max
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject

/**
 * Marked open, like token, serverBase, clientId, ensureClientId, pmsToken and
 * serverConnectionsJson, which lets a subclass override those reads. All state lives in the
 * DataStore reached through context, so an instance holds only the key objects.
 */
open class AppPrefs(private val context: Context) {

    /**
     * These key names are the strings persisted on disk. Renaming one leaves the old stored value
     * unread.
     */
    private val K_TOKEN = stringPreferencesKey("token")
    private val K_CID = stringPreferencesKey("cid")
    private val K_USER = stringPreferencesKey("user_title")
    private val K_USER_THUMB = stringPreferencesKey("user_thumb")
    private val K_BASE = stringPreferencesKey("server_base")
    private val K_SERVER = stringPreferencesKey("server_name")
    private val K_SERVER_ID = stringPreferencesKey("server_id")
    private val K_PMS_TOKEN = stringPreferencesKey("pms_token")
    private val K_HOME = stringPreferencesKey("home_prefs")
    private val K_CONNS = stringPreferencesKey("server_connections")
    /**
     * The only Long key. Every other value, including flags and JSON, is stored as a string.
     */
    private val K_UPDATE_CHECK = longPreferencesKey("update_check_ms")
    private val K_UPDATE_DISMISSED = stringPreferencesKey("update_dismissed_ver")
    private val K_SCREEN_AREA = stringPreferencesKey("screen_area")
    private val K_TOP_SONGS = stringPreferencesKey("lastfm_top_songs")
    /**
     * Holds a JSON object with the local date under "day" (LocalDate.toString, yyyy-MM-dd) and
     * that day's call count under "count".
     */
    private val K_LASTFM_DAY = stringPreferencesKey("lastfm_day_quota")
    private val K_QUALITY = stringPreferencesKey("play_quality")
    private val K_AUTOPLAY = stringPreferencesKey("play_autoplay")
    private val K_SKIP_INTRO = stringPreferencesKey("play_skip_intro")
    private val K_SKIP_CREDITS = stringPreferencesKey("play_skip_credits")
    private val K_RECENT_SEARCH = stringPreferencesKey("recent_searches")
    private val K_LYRICS_STYLE = stringPreferencesKey("music_lyrics_style")

    companion object {
        /** Last.fm daily outbound call cap. */
        const val LASTFM_DAILY_CAP: Int = 200

        // Seven days in milliseconds: 7 * 24 * 60 * 60 * 1000 = 604,800,000.
        private const val TOP_SONGS_TTL_MS = 7L * 24 * 60 * 60 * 1000
    }

    private suspend fun homeJson(): JSONObject {
        // Missing or blank text yields an empty object, so callers can add fields without a null
        // check. Malformed text makes the JSONObject constructor throw.
        val raw = context.dataStore.data.map { it[K_HOME] }.first()
        return if (raw.isNullOrBlank()) JSONObject() else JSONObject(raw)
    }

    private suspend fun saveHomeJson(obj: JSONObject) {
        // Replaces the whole home_prefs string, so callers start from homeJson() to keep the
        // fields they did not change.
        context.dataStore.edit { it[K_HOME] = obj.toString() }
    }

    /**
     * Absent keys read as "", not null, so an empty string means no stored value.
     */
    open suspend fun token(): String = context.dataStore.data.map { it[K_TOKEN].orEmpty() }.first()
    suspend fun userTitle(): String = context.dataStore.data.map { it[K_USER].orEmpty() }.first()
    suspend fun userThumb(): String = context.dataStore.data.map { it[K_USER_THUMB].orEmpty() }.first()
    open suspend fun serverBase(): String = context.dataStore.data.map { it[K_BASE].orEmpty() }.first()
    suspend fun serverName(): String = context.dataStore.data.map { it[K_SERVER].orEmpty() }.first()

    /**
     * The token and server address, read under the store's write lock (an update that changes
     * nothing writes nothing): a plain read that met another write at start, such as the update
     * check's time, read the file while it was replaced and could find no session.
     */
    suspend fun savedSession(): Pair<String, String> =
        context.dataStore.updateData { it }.let { it[K_TOKEN].orEmpty() to it[K_BASE].orEmpty() }

    /** Stable client identifier, created on first use. */
    open suspend fun clientId(): String = ensureClientId()

    /**
     * A random UUID is generated only when the stored id is missing or blank, and it is persisted
     * so later calls return the same value.
     */
    open suspend fun ensureClientId(): String {
        var id = context.dataStore.data.map { it[K_CID] }.first()
        if (id.isNullOrBlank()) {
            id = UUID.randomUUID().toString()
            context.dataStore.edit { it[K_CID] = id!! }
        }
        return id!!
    }

    /** Saved server token, falling back to the account token. */
    open suspend fun pmsToken(): String {
        val saved = context.dataStore.data.map { it[K_PMS_TOKEN] }.first()
        // A missing or blank saved server token falls back to the account token from token().
        return if (!saved.isNullOrBlank()) saved else token()
    }

    suspend fun saveAuth(token: String, title: String?, thumb: String? = null) {
        context.dataStore.edit {
            it[K_TOKEN] = token
            // A null or blank title or thumb leaves the previous value in place, while the token
            // is always overwritten.
            if (!title.isNullOrBlank()) it[K_USER] = title
            if (!thumb.isNullOrBlank()) it[K_USER_THUMB] = thumb
        }
    }

    suspend fun saveServer(base: String, name: String, serverId: String, pmsToken: String? = null, connectionsJson: String? = null) {
        context.dataStore.edit {
            // Every trailing '/' is stripped (trimEnd removes repeats, so "x//" becomes "x"), so a
            // path beginning with '/' can be appended without doubling the slash.
            it[K_BASE] = JsonUtil.ensureScheme(base).trimEnd('/')
            it[K_SERVER] = name
            it[K_SERVER_ID] = serverId
            // Optional values are written only when non-blank, so omitting them keeps any token or
            // connection list saved earlier.
            if (!pmsToken.isNullOrBlank()) it[K_PMS_TOKEN] = pmsToken
            if (!connectionsJson.isNullOrBlank()) it[K_CONNS] = connectionsJson
        }
    }

    suspend fun saveServerBaseOnly(base: String) {
        context.dataStore.edit { it[K_BASE] = JsonUtil.ensureScheme(base).trimEnd('/') }
    }

    suspend fun saveUserThumb(thumb: String?) {
        if (!thumb.isNullOrBlank()) context.dataStore.edit { it[K_USER_THUMB] = thumb }
    }

    suspend fun clearSession() {
        context.dataStore.edit {
            // Removes only account and server keys. The client id, playback options, home layout,
            // searches, update state and Last.fm data survive.
            it.remove(K_TOKEN); it.remove(K_USER); it.remove(K_USER_THUMB)
            it.remove(K_BASE); it.remove(K_SERVER); it.remove(K_SERVER_ID); it.remove(K_PMS_TOKEN); it.remove(K_CONNS)
        }
    }

    /**
     * A missing key defaults to "1". Only the exact text "0" means off, so any other stored text
     * reads as on.
     */
    suspend fun autoplayNext(): Boolean = (context.dataStore.data.map { it[K_AUTOPLAY] }.first() ?: "1") != "0"
    suspend fun setAutoplayNext(on: Boolean) { context.dataStore.edit { it[K_AUTOPLAY] = if (on) "1" else "0" } }

    suspend fun skipIntro(): Boolean = (context.dataStore.data.map { it[K_SKIP_INTRO] }.first() ?: "1") != "0"
    suspend fun setSkipIntro(on: Boolean) { context.dataStore.edit { it[K_SKIP_INTRO] = if (on) "1" else "0" } }
    suspend fun skipCredits(): Boolean = (context.dataStore.data.map { it[K_SKIP_CREDITS] }.first() ?: "1") != "0"
    suspend fun setSkipCredits(on: Boolean) { context.dataStore.edit { it[K_SKIP_CREDITS] = if (on) "1" else "0" } }

    /**
     * Defaults to "original" when no quality has been stored.
     */
    suspend fun playQualityId(): String = context.dataStore.data.map { it[K_QUALITY] }.first() ?: "original"
    suspend fun setPlayQualityId(id: String) { context.dataStore.edit { it[K_QUALITY] = id } }

    /** Libraries are (key, title) pairs. */
    suspend fun ensureHomePrefs(libraries: List<Pair<String, String>>) {
        val o = homeJson()
        // Order, hidden set and continue-watching flag are created together only on the first
        // call. Later calls neither reset a customised layout nor add new libraries to an existing
        // order.
        if (!o.has("order")) {
            val orderArr = JSONArray().apply { for (l in libraries) put(l.first) }
            o.put("order", orderArr); o.put("hidden", JSONArray()); o.put("continueWatching", true)
            saveHomeJson(o)
        }
        // Checked separately, so menuHidden is added once, even to home prefs that already have an
        // order.
        if (!o.has("menuHidden")) {
            // Preroll and personal-media libraries start hidden from the menu
            val menuHiddenKeys = libraries.filter {
                val title = it.second.lowercase()
                // Matches on the lowercased title: containing "preroll" or "personal media", or
                // exactly "personal". "Personal Photos" matches none of these.
                title.contains("preroll") || title == "personal" || title.contains("personal media")
            }.map { it.first }
            o.put("menuHidden", JSONArray(menuHiddenKeys))
            saveHomeJson(o)
        }
    }

    /**
     * Defaults to true when home prefs were never written.
     */
    suspend fun continueWatchingEnabled(): Boolean = homeJson().optBoolean("continueWatching", true)
    suspend fun homeHidden(): Set<String> {
        val arr = homeJson().optJSONArray("hidden") ?: return emptySet()
        return (0 until arr.length()).map { arr.getString(it) }.toSet()
    }
    suspend fun homeLibraryOrder(): List<String> {
        val arr = homeJson().optJSONArray("order") ?: return emptyList()
        return (0 until arr.length()).map { arr.getString(it) }
    }
    /**
     * Replaces the stored order, hidden set and flag together. menuHidden and any other fields
     * survive because the object is read first.
     */
    suspend fun setHomeOrder(order: List<String>, hidden: Set<String>, continueWatching: Boolean) {
        val o = homeJson()
        o.put("order", JSONArray(order)); o.put("hidden", JSONArray(hidden.toList())); o.put("continueWatching", continueWatching)
        saveHomeJson(o)
    }

    suspend fun menuHiddenLibraries(): Set<String> {
        val arr = homeJson().optJSONArray("menuHidden") ?: return emptySet()
        return (0 until arr.length()).map { arr.getString(it) }.toSet()
    }
    suspend fun setMenuHiddenLibraries(keys: Set<String>) {
        val o = homeJson(); o.put("menuHidden", JSONArray(keys.toList())); saveHomeJson(o)
    }

    /**
     * Reads 0 when no check has been recorded.
     */
    suspend fun lastUpdateCheckMs(): Long = context.dataStore.data.map { it[K_UPDATE_CHECK] }.first() ?: 0L
    suspend fun setLastUpdateCheckMs(ms: Long) { context.dataStore.edit { it[K_UPDATE_CHECK] = ms } }
    suspend fun dismissedUpdateVersion(): String? = context.dataStore.data.map { it[K_UPDATE_DISMISSED] }.first()
    suspend fun setDismissedUpdateVersion(version: String) { context.dataStore.edit { it[K_UPDATE_DISMISSED] = version } }

    /**
     * Emits the current value and then each later change. screenArea keeps only the first
     * emission.
     */
    fun screenAreaFlow(): Flow<String?> = context.dataStore.data.map { it[K_SCREEN_AREA] }
    suspend fun screenArea(): String? = screenAreaFlow().first()
    suspend fun setScreenArea(name: String) { context.dataStore.edit { it[K_SCREEN_AREA] = name } }

    suspend fun recentSearches(): List<String> {
        val raw = context.dataStore.data.map { it[K_RECENT_SEARCH] }.first() ?: return emptyList()
        // Unreadable stored text gives an empty list instead of an error, and blank entries are
        // dropped.
        return try { JSONArray(raw).let { a -> (0 until a.length()).map { a.getString(it) }.filter { it.isNotBlank() } } } catch (_: Throwable) { emptyList() }
    }
    suspend fun pushRecentSearch(search: String) {
        val trimmed = search.trim(); if (trimmed.isEmpty()) return
        // An earlier entry equal to the new one ignoring case is removed before the new one goes
        // to the front. Searching "Alien" after "alien" leaves one entry, "Alien", at index 0.
        val list = recentSearches().filterNot { it.equals(trimmed, ignoreCase = true) }.toMutableList()
        list.add(0, trimmed)
        context.dataStore.edit { it[K_RECENT_SEARCH] = JSONArray(list).toString() }
    }

    /**
     * Only the stored value "panel" turns full screen off. A missing or any other value means full
     * screen.
     */
    suspend fun lyricsFullScreen(): Boolean = (context.dataStore.data.map { it[K_LYRICS_STYLE] }.first() ?: "full") != "panel"
    suspend fun setLyricsFullScreen(on: Boolean) { context.dataStore.edit { it[K_LYRICS_STYLE] = if (on) "full" else "panel" } }

    open suspend fun serverConnectionsJson(): String = context.dataStore.data.map { it[K_CONNS].orEmpty() }.first()

    suspend fun getTopSongsCache(key: String): List<String>? {
        val raw = context.dataStore.data.map { it[K_TOP_SONGS] }.first() ?: return null
        return try {
            val o = JSONObject(raw); val entry = o.optJSONObject(key) ?: return null
            // An entry counts only if its "at" time is positive and at most TOP_SONGS_TTL_MS old.
            // One saved eight days ago returns null, as does any parse error.
            val at = entry.optLong("at", 0L); if (at <= 0L || System.currentTimeMillis() - at > TOP_SONGS_TTL_MS) return null
            val arr = entry.optJSONArray("titles") ?: return null; (0 until arr.length()).map { arr.getString(it) }
        } catch (_: Throwable) { null }
    }

    suspend fun putTopSongsCache(key: String, titles: List<String>) {
        val prev = context.dataStore.data.map { it[K_TOP_SONGS] }.first()
        // Entries under other keys are kept as they are. Only the entry for this key gets a fresh
        // timestamp and title list.
        val root = if (prev.isNullOrBlank()) JSONObject() else JSONObject(prev)
        root.put(key, JSONObject().apply { put("at", System.currentTimeMillis()); put("titles", JSONArray(titles)) })
        context.dataStore.edit { it[K_TOP_SONGS] = root.toString() }
    }

    /**
     * Reports the remaining budget without using any of it. A missing or unreadable record, or one
     * from another day, gives the full cap. Otherwise the result is the cap minus count, floored
     * at 0, so a count of 185 gives 15.
     */
    suspend fun lastFmCallsRemaining(): Int {
        val raw = context.dataStore.data.map { it[K_LASTFM_DAY] }.first()
        if (raw.isNullOrBlank()) return LASTFM_DAILY_CAP
        return try {
            val o = JSONObject(raw); val day = o.optString("day", ""); val today = LocalDate.now(ZoneId.systemDefault()).toString()
            if (day != today) return LASTFM_DAILY_CAP
            max(0, LASTFM_DAILY_CAP - o.optInt("count", 0))
        } catch (_: Throwable) { LASTFM_DAILY_CAP }
    }

    suspend fun tryConsumeLastFmCall(): Boolean {
        // Days are compared as local-zone ISO strings, so the count restarts once the local date
        // string changes.
        val today = LocalDate.now(ZoneId.systemDefault()).toString(); val raw = context.dataStore.data.map { it[K_LASTFM_DAY] }.first()
        val o = if (raw.isNullOrBlank()) JSONObject() else try { JSONObject(raw) } catch (_: Throwable) { JSONObject() }
        val count = if (today == o.optString("day", "")) o.optInt("count", 0) else 0
        // Once today's count reaches the cap, the method returns false without writing. A record
        // from an earlier day restarts at 0, so with yesterday's count at 200, today's first call
        // stores count 1 and returns true.
        if (count >= LASTFM_DAILY_CAP) return false
        o.put("day", today); o.put("count", count + 1)
        context.dataStore.edit { it[K_LASTFM_DAY] = o.toString() }; return true
    }
}
