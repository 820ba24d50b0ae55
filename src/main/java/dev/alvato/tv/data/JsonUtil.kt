package dev.alvato.tv.data

import json.JsonArray
import json.JsonNode
import java.net.URI

object JsonUtil {
    fun array(node: JsonNode?, key: String): JsonArray {
        val child = node?.opt(key) ?: return JsonArray()
        // A missing key gives an empty array; a single object becomes a one-element array.
        return when (child) {
            is JsonArray -> child
            is JsonNode -> JsonArray().apply { put(child) }
            else -> JsonArray()
        }
    }

    fun ensureScheme(uri: String): String {
        var u = uri.trim().trim('/')
        if (u.startsWith("http://", true) || u.startsWith("https://", true)) return u
        // Only hosts naming these domains get https; any other bare host gets http.
        u = if (u.contains("plex.direct", true) || u.contains("media-host.example", true)) {
            "https://$u"
        } else {
            "http://$u"
        }
        return u
    }

    fun firstObject(node: JsonNode?, key: String): JsonNode? {
        val arr = array(node, key)
        return if (arr.items.size > 0) arr.objectAt(0) else null
    }

    fun mediaContainer(node: JsonNode): JsonNode = node.optObject("MediaContainer") ?: node

    fun safePath(url: String): String = try {
        // When parsing fails or there is no path, the query is dropped and the result capped at 80
        // chars.
        URI(url).path ?: url.substringBefore('?').take(80)
    } catch (_: Throwable) {
        url.substringBefore('?').take(80)
    }
}
