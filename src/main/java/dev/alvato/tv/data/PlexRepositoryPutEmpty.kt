package dev.alvato.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// ---------- HTTP ----------
    suspend fun PlexRepository.putEmpty(url: String, auth: String?): Boolean = withContext(Dispatchers.IO) {
        // OkHttp requires a body for PUT, so a zero-length one is sent.
        val req = Request.Builder().url(url).put(ByteArray(0).toRequestBody())
            .apply { plexHeaders(auth).forEach { r -> header(r.key, r.value) } }
            .build()
        http.newCall(req).execute().use { r -> r.isSuccessful }
    }
