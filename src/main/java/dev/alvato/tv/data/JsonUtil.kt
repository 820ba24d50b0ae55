/*
 * Helpers for JSON replies whose lists may arrive as an array, a lone object or nothing, plus URL
 * tidying. firstObject builds on array.
 */
package dev.alvato.tv.data

import java.net.URI
import org.json.JSONArray
import org.json.JSONObject

object JsonUtil {
    fun array(node: JSONObject?, key: String): JSONArray {
        // A null node or missing key yields an empty array, so callers loop without null checks.
        val child = node?.opt(key) ?: return JSONArray()
        return when (child) {
            is JSONArray -> child
            is JSONObject -> JSONArray().apply { put(child) }
            else -> JSONArray()
        }
    }

    fun ensureScheme(uri: String): String {
        var u = uri.trim().trim('/')
        if (u.startsWith("http://", true) || u.startsWith("https://", true)) return u
        u = if (u.contains("plex.direct", true) || u.contains("media-host.example", true)) {
            "https://$u"
        } else {
            "http://$u"
        }
        return u
    }

    fun firstObject(node: JSONObject?, key: String): JSONObject? {
        val arr = array(node, key)
        return if (arr.length() > 0) arr.getJSONObject(0) else null
    }

    fun mediaContainer(node: JSONObject): JSONObject = node.optJSONObject("MediaContainer") ?: node

    fun safePath(url: String): String = try {
        // When parsing fails or gives no path, the text before any query is used, capped at 80
        // chars.
        URI(url).path ?: url.substringBefore('?').take(80)
    } catch (_: Throwable) {
        url.substringBefore('?').take(80)
    }
}
