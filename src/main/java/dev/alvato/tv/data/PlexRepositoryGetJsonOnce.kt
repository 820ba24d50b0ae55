package dev.alvato.tv.data

import dev.alvato.tv.diag.DiagLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import q3.a_2
import q3.c_2

suspend fun PlexRepository.getJsonOnce(url: String, auth: String?): c_2 = withContext(Dispatchers.IO) {
        // Only this form of the URL is written to the log, never the raw URL.
        val safe = JsonUtil.safePath(url)
        try {
            val req = Request.Builder().url(url).get()
                .apply { plexHeaders(auth).forEach { h -> header(h.key, h.value) } }
                .build()
            http.newCall(req).execute().use { resp ->
                val body = resp.body?.string() ?: ""
                if (!resp.isSuccessful) {
                    val msg = "HTTP ${resp.code} $safe"
                    DiagLog.w("http", "GET ${resp.code} path=$safe")
                    // The "HTTP " prefix lets the catch below skip logging this a second time.
                    throw IllegalStateException(msg)
                }
                // A blank 2xx body returns a default-constructed c_2 without parsing.
                if (body.isBlank()) return@withContext c_2()
                val trimmed = body.trim()
                // Plex can respond with a top-level array; wrap it under a helper key.
                return@withContext if (trimmed.startsWith("[")) {
                    c_2().apply { q("_arr", a_2(trimmed)) }
                } else {
                    c_2(trimmed)
                }
            }
        } catch (e: Exception) {
            // Everything is rethrown; only failures not already logged as an HTTP status are
            // logged here.
            if (e.message?.startsWith("HTTP ") != true) DiagLog.e("http", "GET fail ${e.javaClass.simpleName} path=$safe", e)
            throw e
        }
    }
