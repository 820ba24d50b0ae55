package dev.alvato.tv.data

import dev.alvato.tv.diag.DiagLog
import net.HttpClient

class PlexRepository(
    private val http: HttpClient,
    private val prefs: AppPrefs,
) {
    private var base: String? = null
    private var token: String? = null
    private var onBaseChanged: ((String) -> Unit)? = null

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
        // A call made while another is running returns false at once; the finally block clears the
        // flag on every exit.
        if (recovering) return false
        recovering = true
        return try {
            val tkn = prefs.token().orEmpty()
            val previousBase = base
            var server = ServerPicker.serverFromJson(prefs.serverConnectionsJson())

            if (server == null) {
                // No persisted connections: re-fetch the server resources.
                DiagLog.w("auth", "no persisted connections — re-fetching resources for failover")
                if (tkn.isBlank()) return false
                val savedBase = base
                val savedToken = token
                setServer("https://plex.tv", tkn)
                server = try {
                    val all = listServers()
                    // Prefers an owned server, then any server, then the first entry; an empty
                    // list throws in first() and ends as null.
                    all.firstOrNull { it.owned && it.provides.contains("server") }
                        ?: all.firstOrNull { it.provides.contains("server") }
                        ?: all.first()
                } catch (e: Exception) {
                    DiagLog.e("auth", "resources re-fetch failed", e); null
                } finally {
                    // Restores the caller's base and token even when the listing throws, so later
                    // requests stop hitting plex.tv.
                    if (savedBase != null && savedToken != null) setServer(savedBase, savedToken)
                }
                if (server != null) {
                    // Seeds with the previous base when there is one, so the pick can compare
                    // against it.
                    val seedBase = previousBase ?: server.bestUri() ?: "https://plex.example"
                    prefs.saveServer(
                        baseUrl = seedBase, name = server.name, machineId = server.clientId,
                        token = server.accessToken ?: tkn,
                        connectionsJson = ServerPicker.connectionsToJson(server),
                    )
                }
            }

            val srv = server ?: run {
                DiagLog.w("auth", "failover skipped — no server metadata")
                return false
            }
            val clientId = prefs.clientId()
            val picked = ServerPicker.pick(http, srv, tkn, clientId, previousBase)
            prefs.saveServer(picked.baseUrl, srv.name, srv.clientId, picked.accessToken, ServerPicker.connectionsToJson(srv))
            // An unchanged base is still saved, but no switch or callback happens.
            if (picked.baseUrl == previousBase) {
                DiagLog.i("auth", "failover probe kept via=${picked.via}")
                return false
            }
            DiagLog.i("auth",
                "failover ${previousBase?.substringAfter("://")?.take(40)} → via=${picked.via} host=${picked.baseUrl.substringAfter("://").substringBefore('/')}")
            // Switches before notifying, so the callback sees the new base already in use.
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

    @Volatile private var recovering = false
}
