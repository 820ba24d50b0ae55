package dev.alvato.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import q3.c_2

/**
 * Polled with a null token passed to plexHeaders.
 */
suspend fun PlexRepository.pollPinJson(id: Long): c_2 = withContext(Dispatchers.IO) {
        val req = Request.Builder()
            .url("https://plex.tv/api/v2/pins/$id")
            .get()
            .apply { plexHeaders(null).forEach { r -> header(r.key, r.value) } }
            .build()
        http.newCall(req).execute().use { r ->
            val body = r.body?.string() ?: ""
            // Plex returns 404 for an expired or deleted pin; keep that distinct from other errors.
            if (r.code == 404) throw IllegalStateException("expired")
            // Callers can match the message "expired" to tell a dead pin from other failures.
            if (!r.isSuccessful) throw IllegalStateException("PIN poll HTTP ${r.code}")
            // A blank success body gives a default-constructed c_2.
            return@withContext if (body.isBlank()) c_2() else c_2(body)
        }
    }
