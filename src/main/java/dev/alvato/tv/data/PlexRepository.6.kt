package dev.alvato.tv.data

import android.app.Application
import json.JsonArray
import json.JsonNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Plex repository: PIN sign-in, server discovery and library operations
 * against the selected Plex Media Server.
 */
class PlexRepository(
    app: Application,
    private val prefs: AppPrefs = AppPrefs(app)
) {

    /** Cached sign-in token; when null it is read from [prefs]. */
    private var token: String? = null

    // ---- servers & identity --------------------------------------------

    suspend fun listServers(): List<PlexServer> {
        // The in-memory token wins; otherwise the stored one is used. Throws when neither exists.
        val t = token ?: prefs.token() ?: throw IllegalStateException("Not signed in")
        val bodyStr = withContext(Dispatchers.IO) { fetchResources(t) }

        // The response is either a bare array or an object wrapping the devices.
        val devices: JsonArray = run {
            val trimmed = bodyStr.trim()
            if (trimmed.startsWith("[")) JsonArray(bodyStr)
            else {
                val obj = JsonNode(bodyStr)
                // Tries "resources", then MediaContainer.Device. If neither is present the result
                // is an empty list, not an error.
                obj.getArray("resources") ?: obj.getObject("MediaContainer")?.getArray("Device") ?: JsonArray()
            }
        }

        val out = ArrayList<PlexServer>()
        for (i in 0 until devices.length()) {
            val d = devices[i]
            val provides = d.getString("provides", "")
            // Substring match, so a provides value like "client,server" also counts.
            if (!provides.contains("server")) continue

            val connsArr = JsonUtil.array(d, "connections")
            val conns = ArrayList<PlexConnection>()
            for (ci in 0 until connsArr.length()) {
                val c = connsArr[ci]
                val address = c.getString("address", "").takeIf { it.isNotBlank() }
                // A missing or zero port becomes null, so no ":port" is appended below.
                val port = c.getInt(0, "port").takeIf { it > 0 }

                var uri = c.getString("uri", "")
                if (uri.isBlank()) {
                    val scheme = c.getString("protocol", "https")
                    if (!address.isNullOrBlank()) {
                        uri = "$scheme://$address" + (if (port != null) ":$port" else "")
                    }
                }
                uri = JsonUtil.ensureScheme(uri)
                // A connection left with no host, whether blank or a bare scheme, is dropped.
                if (uri.isBlank() || uri == "http://" || uri == "https://") continue

                conns.add(
                    PlexConnection(
                        uri = uri,
                        local = c.getBoolean("local", false),
                        relay = c.getBoolean("relay", false),
                        address = address,
                        port = port
                    )
                )
            }

            val accessToken = d.getString("accessToken", "")
            out.add(
                PlexServer(
                    name = d.getString("name", "Plex"),
                    id = d.getString("clientIdentifier", d.getString("id", "")),
                    provides = provides,
                    connections = conns,
                    accessToken = if (accessToken.isBlank()) null else accessToken,
                    owned = d.getBoolean("owned", false)
                )
            )
        }
        return out
    }

    suspend fun metadata(ratingKey: String, grandparentKey: Int = 0): PlexItem? {
        val url = pms(
            "/library/metadata/$ratingKey",
            mapOf("includeGuids" to "1", "includeMarkers" to "1", "includeChapters" to "1")
        )
        val root = getJson(url)
        // Returns null when the container holds no Metadata object.
        val meta = JsonUtil.firstObject(mc(root), "Metadata") ?: return null
        return mapItem(meta, grandparentKey)
    }

    // ---- hubs search ---------------------------------------------------

    /** A grouped hub of search results, scoped to a content area. */
    data class SearchGroup(val type: String, val title: String, val items: List<PlexItem>)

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

    suspend fun hubsSearch(query: String, limit: Int = 30, scope: String = "all"): List<SearchGroup> {
        // A blank query returns early without a network request.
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
            val h = hubs.optObject(i) ?: continue
            val hType = h.getString("type", "").ifBlank {
                JsonUtil.array(h, "Metadata").optObject(0)?.getString("type", "") ?: ""
            }
            val hTitle = h.getString("title", "").ifBlank {
                hType.replaceFirstChar { it.uppercase() }
            }

            // A hub is considered if its type is blank, its type is allowed, or the scope is
            // exactly "all". An unknown scope uses the full type set but not the "all" special
            // cases.
            val isCollection = hType.isBlank() || allowed.contains(hType) || scope == "all"
            if (!isCollection) continue
            // Outside the allowed types, only collection hubs are kept in the "all" scope.
            if (scope == "all" && hType.isNotBlank() && !allowed.contains(hType)) {
                // Case-insensitive match, so titles like "Collections" also pass.
                if (!hTitle.contains("collection", true)) continue
            }

            val items = JsonUtil.array(h, "Metadata")
                .let { arr -> ArrayList<PlexItem>().apply {
                    for (j in 0 until arr.length()) {
                        // An item that fails to map is skipped instead of failing the whole
                        // search.
                        val item = runCatching { mapItem(arr[j]) }.getOrNull()
                        if (item != null) add(item)
                    }
                } }
            // Dropping empty hubs also keeps items.first() below from throwing.
            if (items.isEmpty()) continue

            val groupType = if (hType.isNotBlank()) hType else items.first().type
            // A hub with a blank type takes its first item's type, which must still be allowed
            // outside the "all" scope.
            if (!allowed.contains(groupType) && scope != "all") continue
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
        val root = withContext(Dispatchers.IO) { fetchPinStatus(pinId) }
        val tok = root.getString("authToken", "")
        // The literal string "null" counts as no token, so the PIN is reported as not yet linked.
        return if (tok.isBlank() || tok == "null") {
            PinAuth(null, null)
        } else {
            // When an account object is present its title is used even if empty; the top-level
            // title is read only when account is absent, and must be non-blank and not "null".
            val email = root.getObject("account")?.getString("title", "")
                ?: root.getString("title", "").takeIf { it.isNotBlank() && it != "null" }
            PinAuth(tok, email)
        }
    }
}
