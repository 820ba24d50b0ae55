/*
 * Builds a PinSession from a PIN JSON response. It rejects codes that are blank or equal to the
 * clientIdentifier or to the numeric id, throwing IllegalArgumentException.
 */
package dev.alvato.tv.data

import org.json.JSONObject

internal object PinParser {
    fun parsePinSession(j: JSONObject): PinSession {
        // The id may be a JSON number or a numeric string; anything else throws
        // IllegalStateException.
        val id = when (val raw = j.opt("id")) {
            is Number -> raw.toLong()
            else -> j.optString("id", "").toLongOrNull() ?: error("PIN missing id")
        }
        val code = j.optString("code", "").trim()
        require(code.isNotBlank()) { "PIN missing code" }
        require(code != j.optString("clientIdentifier", "")) {
            "PIN code looks like clientIdentifier — wrong field"
        }
        require(!code.equals(id.toString(), ignoreCase = true)) {
            "PIN code must not be the numeric id"
        }
        // "expiresIn" wins over "expires_in", which falls back to 900 seconds
        val expires = j.optInt("expiresIn", j.optInt("expires_in", 900)).coerceIn(60, 3600)
        // Expiry has been clamped to 60..3600 seconds, so 30 becomes 60; the trimmed code is
        // returned uppercased.
        return PinSession(id = id, code = code.uppercase(), expiresInSec = expires)
    }
}
