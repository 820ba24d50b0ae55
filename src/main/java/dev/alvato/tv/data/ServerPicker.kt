package dev.alvato.tv.data

import dev.alvato.tv.diag.DiagLog
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.URI
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Probes candidate Plex Media Server connection URIs by hitting PMS's
 * `/identity` endpoint via the given [OkHttpClient].
 *
 * Strategy:
 *   - If `preferFirst` is provided, that URI is moved (or added) to the front
 *     of the candidate list.
 *   - All candidates are probed in parallel via `coroutineScope`.
 *   - The winner is picked by label rank; tiebreaker is candidate order, not
 *     probe latency.
 *   - Each probe uses 2500ms connect and read timeouts.
 */
object ServerPicker {

    /**
     * Used as both the connect and the read timeout of every probe; probeIdentity also caps the
     * whole call at 3000 ms.
     */
    private const val PROBE_MS = 2500L

    /**
     * Picks the best reachable PMS for [server].
     *
     * @param preferFirst optional cached URI to probe first. When non-null it
     *   is placed first in the candidate list, so it wins over other
     *   connections with the same rank.
     */
    suspend fun pick(
        http: OkHttpClient,
        server: PlexServer,
        accountToken: String,
        clientId: String,
        preferFirst: String? = null,
    ): PickedServer = withContext(Dispatchers.IO) {
        // A missing or blank server token falls back to the account token, which is then sent with
        // every probe and returned in the result.
        val token = server.accessToken?.takeUnless { it.isBlank() } ?: accountToken
        var candidates = candidateUris(server)
        if (preferFirst != null && preferFirst.isNotBlank()) {
            // Prepend the cached winner so it gets probed first. If already in
            // the list, move it to the front.
            val match = candidates.firstOrNull { it.first.equals(preferFirst.trimEnd('/'), ignoreCase = true) }
            // Candidates were already slash-trimmed by addCandidate, so the trimmed preferred URI
            // compares directly. A match keeps its own label and only moves to index 0. An unknown
            // URI is added as "last-good", which preferRank scores 5, behind every known label.
            candidates = if (match != null) {
                listOf(match) + candidates.filterNot { it.first.equals(preferFirst.trimEnd('/'), ignoreCase = true) }
            } else {
                listOf(Pair(preferFirst.trimEnd('/'), "last-good")) + candidates
            }
        }
        DiagLog.i("auth", "probing ${candidates.size} PMS candidates (parallel ${PROBE_MS}ms)")

        // Every candidate is probed at once, and coroutineScope waits for all of them, so the
        // slowest probe sets the wait. awaitAll keeps candidate order. The blocking execute()
        // calls run on the IO dispatcher set by withContext.
        val results = coroutineScope {
            candidates.map { candidate ->
                async {
                    val identityErr = probeIdentity(http, candidate.first, token, clientId)
                    // The host is cut to 48 characters for the log only. It is null when the URI
                    // has no parsable host.
                    val host = hostOf(candidate.first)?.take(48)
                    if (identityErr != null) {
                        DiagLog.w("http", "identity fail via=${candidate.second} err=$identityErr host=$host")
                    } else {
                        DiagLog.i("http", "identity ok via=${candidate.second} host=$host")
                    }
                    Triple(candidate.first, candidate.second, identityErr)
                }
            }.awaitAll()
        }

        // Successes are ordered by rank and then by candidate index, so latency never matters.
        // Example: local-http (rank 0) at index 3 beats local-https-plex.direct (rank 1) at index
        // 0. Between two rank-2 entries, the earlier index wins.
        val winner = results.filter { it.third == null }
            .sortedWith(compareBy({ preferRank(it.second) }, { candidates.indexOfFirst { c -> c.first == it.first } }))
            .firstOrNull()

        // No probe succeeded. The log lists label:error pairs before the exception reaches the
        // caller.
        if (winner == null) {
            val joined = results.joinToString("; ") { "${it.second}:${it.third}" }
            DiagLog.e("auth", "No PMS connection answered /identity ($joined)")
            throw IllegalStateException("Couldn't reach ${server.name}. Tried local HTTP, plex.direct, tunnel, and relay.")
        }
        val winHost = hostOf(winner.first)
        DiagLog.i("auth", "PMS via=${winner.second} host=$winHost (failed=${results.count { it.third != null }})")
        return@withContext PickedServer(
            winner.first.trimEnd('/'),
            token,
            winner.second,
        )
    }

    fun candidateUris(server: PlexServer): List<Pair<String, String>> {
        val out = mutableListOf<Pair<String, String>>()
        // Direct plex.direct routes, local ones first, then remote ones.
        server.connections.filter { it.local && !it.relay && it.uri.contains("plex.direct", ignoreCase = true) }
            .forEach { addCandidate(out, it.uri, "local-https-plex.direct") }
        server.connections.filter { !it.local && !it.relay && it.uri.contains("plex.direct", ignoreCase = true) }
            .forEach { addCandidate(out, it.uri, "remote-plex.direct") }
        // Direct LAN HTTP from address/port or the bare uri (local-http). Every
        // local non-relay connection with an IPv4 address is tried.
        server.connections.filter { it.local && !it.relay }.forEach { c ->
            lanHttpUri(address = c.address, port = c.port, uri = c.uri)?.let { addCandidate(out, it, "local-http") }
        }
        // Then local http:// rows, the tunnel, custom hosts and relays.
        server.connections.filter { it.local && !it.relay && it.uri.startsWith("http://", ignoreCase = true) }
            .forEach { addCandidate(out, it.uri, "local-http") }
        // Added unconditionally, so the tunnel is probed even when the server lists no connection
        // for it.
        addCandidate(out, "https://plex.examplehost.example", "tunnel-examplehost")
        server.connections.filter { it.uri.contains("examplehost.example", ignoreCase = true) }
            .forEach { addCandidate(out, it.uri, "custom-examplehost") }
        // Any non-relay https row outside plex.direct and the tunnel domain, local or remote,
        // becomes custom-https unless an earlier group already added it.
        server.connections.filter {
            !it.relay &&
                it.uri.startsWith("https", ignoreCase = true) &&
                !it.uri.contains("plex.direct", ignoreCase = true) &&
                !it.uri.contains("examplehost.example", ignoreCase = true)
        }.forEach { addCandidate(out, it.uri, "custom-https") }
        // Relays go last whatever their scheme and rank 4, so one wins only if no direct, tunnel
        // or custom route answers.
        server.connections.filter { it.relay }.forEach { addCandidate(out, it.uri, "relay") }
        if (out.isEmpty()) addCandidate(out, "https://plex.examplehost.example", "tunnel-fallback")
        return out
    }

    /**
     * Null or blank URIs are ignored. Others get a scheme from JsonUtil.ensureScheme and lose
     * trailing slashes, and are added only if no case-insensitively equal URI is present.
     */
    private fun addCandidate(out: MutableList<Pair<String, String>>, uri: String?, label: String) {
        if (uri.isNullOrBlank()) return
        val trimmed = JsonUtil.ensureScheme(uri).trimEnd('/')
        // An https URI with a bare IPv4 host on a local route is turned into a plain LAN HTTP candidate.
        if (label.startsWith("local") && trimmed.startsWith("https://", ignoreCase = true) && looksLikeIpv4(hostOf(trimmed).orEmpty())) {
            lanHttpUri(address = hostOf(trimmed), port = extractPort(trimmed), uri = trimmed)?.let {
                if (out.none { c -> c.first == it }) out.add(Pair(it, "local-http"))
            }
            return
        }
        if (out.none { it.first.equals(trimmed, ignoreCase = true) }) out.add(Pair(trimmed, label))
    }

    private fun extractIpFromHttpUri(uri: String): String? {
        val host = hostOf(uri) ?: return null
        if (!looksLikeIpv4(host)) return null
        return host
    }

    /**
     * java.net.URI reports -1 for a missing port, which becomes null. If parsing throws, the regex
     * takes the digits after a colon that end the string or precede a slash, such as 8443 from
     * host:8443/path.
     */
    private fun extractPort(uri: String): Int? {
        return try {
            URI(uri).port.takeIf { it > 0 }
        } catch (_: Exception) {
            Regex(":(\\d+)(?:/|\$)").find(uri)?.groupValues?.getOrNull(1)?.toIntOrNull()
        }
    }

    /**
     * Lower is better. "local-http" is tested before the "local" prefix, so other local labels get
     * 1. "last-good" and unknown labels fall to 5.
     */
    internal fun preferRank(via: String): Int = when {
        via == "local-http" -> 0
        via.startsWith("local") -> 1
        via.startsWith("tunnel") || via.startsWith("custom") -> 2
        via.startsWith("remote") -> 3
        via == "relay" -> 4
        else -> 5
    }

    internal fun hostOf(uri: String): String? {
        return try {
            val u = java.net.URI(if (uri.contains("://")) uri else "https://$uri")
            u.host
        } catch (_: Exception) { null }
    }

    /**
     * Probe a single PMS base URI by hitting `/identity`.
     *
     * @return `null` on success, otherwise a short error label (e.g.
     *   `"SocketTimeoutException"`, `"HTTP 404"`, `"SSLHandshakeException"`).
     */
    internal fun probeIdentity(http: OkHttpClient, base: String, token: String, clientId: String): String? {
        // The client built with newBuilder shares the caller's connection pool and dispatcher, so
        // only the timeouts differ.
        val probeHttp = http.newBuilder()
            .connectTimeout(PROBE_MS, TimeUnit.MILLISECONDS)
            .readTimeout(PROBE_MS, TimeUnit.MILLISECONDS)
            .callTimeout(3_000, TimeUnit.MILLISECONDS)
            .build()
        val url = base.trimEnd('/') + "/identity"
        val req = Request.Builder()
            .url(url)
            .get()
            .header("Accept", "application/json")
            .header("X-Plex-Token", token)
            .header("X-Plex-Client-Identifier", clientId)
            .header("X-Plex-Product", "Fatal Glass")
            .build()
        try {
            // use closes the response on every path. Any 2xx counts as reachable, other codes
            // become text such as "HTTP 401", and any exception, timeouts included, becomes its
            // simple class name.
            probeHttp.newCall(req).execute().use { resp ->
                if (resp.isSuccessful) return null
                return "HTTP ${resp.code}"
            }
        } catch (e: Exception) {
            return e.javaClass.simpleName
        }
    }

    fun connectionsToJson(server: PlexServer): String {
        val arr = JSONArray()
        server.connections.forEach { c ->
            val o = JSONObject()
            o.put("uri", c.uri)
            o.put("local", c.local)
            o.put("relay", c.relay)
            // A missing address or port is written as JSON null, which serverFromJson reads back
            // as null.
            o.put("address", c.address ?: JSONObject.NULL)
            o.put("port", c.port ?: JSONObject.NULL)
            arr.put(o)
        }
        val out = JSONObject()
        out.put("name", server.name)
        out.put("clientId", server.clientId)
        out.put("provides", server.provides)
        out.put("owned", server.owned)
        out.put("accessToken", server.accessToken ?: JSONObject.NULL)
        out.put("connections", arr)
        return out.toString()
    }

    fun serverFromJson(json: String?): PlexServer? {
        if (json.isNullOrBlank()) return null
        return try {
            val n = JSONObject(json)
            val arr = n.optJSONArray("connections") ?: JSONArray()
            val conns = ArrayList<PlexConnection>(arr.length())
            for (i in 0 until arr.length()) {
                val c = arr.getJSONObject(i)
                // org.json's optString returns the text "null" for a JSON null, so that text is
                // treated like blank. optInt yields 0 for a null port, which the > 0 check turns
                // into null.
                conns.add(
                    PlexConnection(
                        uri = c.optString("uri", ""),
                        local = c.optBoolean("local", false),
                        relay = c.optBoolean("relay", false),
                        address = c.optString("address", "").takeIf { it.isNotBlank() && it != "null" },
                        port = c.optInt("port", 0).takeIf { it > 0 },
                    )
                )
            }
            PlexServer(
                name = n.optString("name", "Plex"),
                clientId = n.optString("clientId", ""),
                provides = n.optString("provides", "server"),
                connections = conns,
                accessToken = n.optString("accessToken", "").takeIf { it.isNotBlank() && it != "null" },
                owned = n.optBoolean("owned", false),
            )
        } catch (_: Exception) {
            // Malformed JSON or a non-object entry in connections yields null rather than a
            // partial server.
            null
        }
    }

    fun extractIpFromPlexDirect(uri: String): String? {
        val host = hostOf(uri) ?: return null
        // Takes four dash-separated numbers at the start of the host, so 10-0-0-5.abc.plex.direct
        // gives 10.0.0.5. The numbers are not range-checked.
        val parts = Regex("^(\\d+)-(\\d+)-(\\d+)-(\\d+)\\.", RegexOption.IGNORE_CASE).find(host) ?: return null
        return parts.groupValues.drop(1).take(4).joinToString(".")
    }

    fun isConnectionFailure(e: Throwable): Boolean {
        var cur: Throwable? = e
        // Walks the cause chain outward from e and stops at the first link that matches.
        while (cur != null) {
            when (cur) {
                is UnknownHostException,
                is ConnectException,
                is SocketTimeoutException,
                is SSLHandshakeException,
                is SSLPeerUnverifiedException -> return true
            }

            // The name check also matches classes outside these types whose names contain the
            // fragments, including any SSLException, which the type checks above don't list.
            val name = cur.javaClass.name
            if (
                name.contains("UnknownHost", ignoreCase = false) ||
                name.contains("ConnectException", ignoreCase = false) ||
                name.contains("SocketTimeout", ignoreCase = false) ||
                name.contains("SSLHandshake", ignoreCase = false) ||
                name.contains("SSLPeerUnverified", ignoreCase = false) ||
                name.contains("SSLException", ignoreCase = false)
            ) {
                return true
            }

            cur = cur.cause
        }

        // Only the top-level message is checked, and only after the whole chain fails. Any message
        // containing "timeout" counts.
        val msg = e.message.orEmpty()
        return msg.contains("Unable to resolve host", ignoreCase = true) ||
            msg.contains("failed to connect", ignoreCase = true) ||
            msg.contains("timeout", ignoreCase = true)
    }

    fun lanHttpUri(address: String?, port: Int?, uri: String? = null): String? {
        val a = address?.takeIf { looksLikeIpv4(it) }
            ?: uri?.let { extractIpFromPlexDirect(it) }
            ?: uri?.let { extractIpFromHttpUri(it) }
            ?: return null
        val p = port?.takeIf { it > 0 } ?: uri?.let { extractPort(it) } ?: 32400
        return "http://$a:$p"
    }

    fun looksLikeIpv4(s: String): Boolean =
        Regex("^\\d{1,3}(\\.\\d{1,3}){3}\$").matches(s.trim())
}
