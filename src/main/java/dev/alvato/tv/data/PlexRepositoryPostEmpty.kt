package dev.alvato.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun PlexRepository.postEmpty(url: String, auth: String?): Boolean = withContext(Dispatchers.IO) {
        // OkHttp requires a body for POST, so a zero-length one is sent.
        val req = Request.Builder().url(url).post(ByteArray(0).toRequestBody())
            .apply { plexHeaders(auth).forEach { r -> header(r.key, r.value) } }
            .build()
        // True only for 2xx; network errors throw rather than return false.
        http.newCall(req).execute().use { r -> r.isSuccessful }
    }
