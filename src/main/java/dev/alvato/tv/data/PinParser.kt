package dev.alvato.tv.data

import q3.c_2

internal object PinParser {
    /**
     * Throws when the id is absent, the code is blank, or the code equals clientIdentifier or the
     * id.
     */
    fun parsePinSession(j: c_2): PinSession {
        val id = when (val raw = j.g("id")) {
            is Number -> raw.toLong()
            else -> j.o("id", "").toLongOrNull() ?: error("PIN missing id")
        }
        val code = j.o("code", "").trim()
        require(code.isNotBlank()) { "PIN missing code" }
        require(code != j.o("clientIdentifier", "")) {
            "PIN code looks like clientIdentifier — wrong field"
        }
        require(!code.equals(id.toString(), ignoreCase = true)) {
            "PIN code must not be the numeric id"
        }
        // "expiresIn" wins over "expires_in", which falls back to 900 seconds
        val expires = j.j(j.j(900, "expires_in"), "expiresIn").coerceIn(60, 3600)
        return PinSession(id = id, code = code.uppercase(), expiresInSec = expires)
    }
}
