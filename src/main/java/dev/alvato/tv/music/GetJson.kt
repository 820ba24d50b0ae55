package dev.alvato.tv.music

import okhttp3.Request
import q3.c_2

internal suspend fun MusicRepository.getJson(url: String): c_2 {
    val request = Request.Builder().url(url).get().apply { header("Accept", "application/json"); header("X-Plex-Token", token ?: ""); header("X-Plex-Client-Identifier", cid()); header("X-Plex-Product", "Fatal Glass") }
    return http.newCall(request.build()).execute().use { response ->
        val body = response.body?.string().orEmpty()
        // The body is read before the status check. A non-2xx response throws with its code.
        check(response.isSuccessful) { "HTTP ${response.code}" }
        // A blank body becomes "{}".
        c_2(body.ifBlank { "{}" })
    }
}
