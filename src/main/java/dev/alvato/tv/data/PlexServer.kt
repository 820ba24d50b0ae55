/*
 * Models a server with its connection list and picks one base URI from it. bestUri runs a fixed
 * chain of filters over the connections and returns the first URI found, with trailing slashes
 * stripped. The LAN case is handed to ServerPicker.lanHttpUri.
 */
package dev.alvato.tv.data

data class PlexServer(
    val name: String,
    val clientId: String,
    val provides: String,
    val connections: List<PlexConnection>,
    val accessToken: String? = null,
    val owned: Boolean = false,
) {
    /** Picks a base URI in order: LAN http URI, local http connection, tunnel host,
     *  non-relay https outside plex.direct, any non-relay, first connection, then the fallback. */
    fun bestUri(fallbackTunnel: String = "https://plex.tunnel.example"): String {
        // Only the first local non-relay connection is tried here; if the call yields null,
        // control falls through to the next step.
        connections.firstOrNull { it.local && !it.relay }?.let {
            ServerPicker.lanHttpUri(it.address, it.port, it.uri)?.let { uri -> return uri }
        }
        connections.firstOrNull { it.local && !it.relay && it.uri?.startsWith("http://", ignoreCase = true) == true }?.uri?.let { return it.trimEnd('/') }
        // Matches the text anywhere in the URI, not only in the host.
        connections.firstOrNull { it.uri?.contains("plex.tunnel.example", ignoreCase = true) == true }?.uri?.let { return it.trimEnd('/') }
        connections.firstOrNull {
            !it.relay && it.uri?.startsWith("https", ignoreCase = true) == true && it.uri?.contains("plex.direct", ignoreCase = true) != true
        }?.uri?.let { return it.trimEnd('/') }
        connections.firstOrNull { !it.relay }?.uri?.let { return it.trimEnd('/') }
        connections.firstOrNull()?.uri?.let { return it.trimEnd('/') }
        return fallbackTunnel.trimEnd('/')
    }
}
