package dev.alvato.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// ---- Continue Watching ----------------------------------------------------------
    // "Remove from Continue Watching": PUT /actions/removeFromContinueWatching?ratingKey=<id> on the server.
    // Returns the HTTP status code.
    suspend fun PlexRepository.removeFromContinueWatching(id: String): Int = withContext(Dispatchers.IO) {
        // A blank id fails with IllegalArgumentException before any request is built.
        require(id.isNotBlank()) { "No item to remove" }
        val url = pms("/actions/removeFromContinueWatching", mapOf("ratingKey" to id))
        // Uses the repository's own token, not a caller-supplied one.
        val req = Request.Builder().url(url).put(ByteArray(0).toRequestBody())
            .apply { plexHeaders(token).forEach { r -> header(r.key, r.value) } }
            .build()
        // Non-2xx codes are returned, not thrown; only network failures throw.
        http.newCall(req).execute().use { r -> r.code }
    }
