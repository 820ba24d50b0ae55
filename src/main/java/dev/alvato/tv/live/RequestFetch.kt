package dev.alvato.tv.live

import kotlinx.coroutines.CoroutineScope
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import q3.c_2

class RequestFetch(
    private val url: String,
    private val repository: LiveTvRepository,
    private val method: String,
) {
    suspend fun CoroutineScope.invoke(): c_2 {
        val builder = Request.Builder()
            .url(url)
            .apply { repository.headers().forEach { (k, v) -> addHeader(k, v) } }
        // POST and PUT send an empty body; any unrecognised method falls back to GET.
        when (method) {
            "POST" -> builder.post(ByteArray(0).toRequestBody())
            "PUT" -> builder.put(ByteArray(0).toRequestBody())
            "DELETE" -> builder.delete()
            else -> builder.get()
        }
        repository.http.newCall(builder.build()).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            // Non-2xx responses throw with the first 160 body characters, unlogged; a blank body
            // gives an empty c_2.
            if (!resp.isSuccessful) error("HTTP ${resp.code}: ${body.take(160)}")
            return if (body.isBlank()) c_2() else c_2(body)
        }
    }
}
