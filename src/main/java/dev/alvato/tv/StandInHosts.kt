package dev.alvato.tv

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Points the hosts the app names (plex.tv, the lyrics and Last.fm hosts, and every `*.example` host:
 * update manifests, install pings, tunnel fallbacks) at the local stand-in server (stubs/server) when
 * the system property `alvato.standin` is set (e.g. `http://127.0.0.1:PORT`): scheme, host and port
 * are replaced, path and query kept. Without the property it does nothing.
 */
object StandInHosts : Interceptor {
    private val named = setOf("plex.tv", "lrclib.net", "ws.audioscrobbler.com")

    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        val to = System.getProperty("alvato.standin")?.toHttpUrl() ?: return chain.proceed(req)
        val host = req.url.host
        if (host !in named && !host.endsWith(".example")) return chain.proceed(req)
        val url = req.url.newBuilder().scheme(to.scheme).host(to.host).port(to.port).build()
        return chain.proceed(req.newBuilder().url(url).build())
    }
}
