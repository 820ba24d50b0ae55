package dev.alvato.tv.live

import dev.alvato.tv.data.JsonUtil
import dev.alvato.tv.diag.DiagLog
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request
import q3.c_2

class GetJsonFetch(
    private val url: String,
    private val repository: LiveTvRepository,
) {
    suspend fun CoroutineScope.invoke(): c_2 {
        val safe = JsonUtil.safePath(url)
        try {
            val request = Request.Builder()
                .url(url)
                .get()
                .apply { repository.headers().forEach { (k, v) -> addHeader(k, v) } }
                .build()
            repository.http.newCall(request).execute().use { resp ->
                val body = resp.body?.string().orEmpty()
                if (!resp.isSuccessful) {
                    DiagLog.w("http", "GET ${resp.code} path=$safe")
                    error("HTTP ${resp.code}: ${body.take(120)}")
                }
                // A blank body gives an empty c_2 instead of being parsed.
                return if (body.isBlank()) c_2() else c_2(body)
            }
        } catch (e: Exception) {
            // Status failures were already logged as warnings above, so only other exceptions are
            // logged before rethrowing.
            if (e.message?.startsWith("HTTP ") != true) {
                DiagLog.e("http", "GET fail ${e.javaClass.simpleName} path=$safe", e)
            }
            throw e
        }
    }
}
