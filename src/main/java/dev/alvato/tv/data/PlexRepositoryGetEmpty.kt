package dev.alvato.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Returns false on any non-2xx status, but network failures throw an IOException instead of
 * returning false.
 */
suspend fun PlexRepository.getEmpty(url: String, auth: String?): Boolean = withContext(Dispatchers.IO) {
        val req = Request.Builder().url(url).get().header("Accept", "application/json").apply { plexHeaders(auth).forEach { r -> header(r.key, r.value) } }.build()
        http.newCall(req).execute().use { r -> r.isSuccessful }
    }
