package dev.alvato.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun PlexRepository.listServersRaw(tok: String?): String = withContext(Dispatchers.IO) {
        val req = Request.Builder()
            .url("https://plex.tv/api/v2/resources?includeHttps=1&includeRelay=1")
            .get()
            .apply { plexHeaders(tok).forEach { r -> header(r.key, r.value) } }
            .build()
        // The status is never checked, so an error response returns its body, and a missing body
        // returns "".
        http.newCall(req).execute().use { r -> r.body?.string() ?: "" }
    }
