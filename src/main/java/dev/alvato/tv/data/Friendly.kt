package dev.alvato.tv.data

/**
 * Turns raw error text and throwables into a short sentence a person can act on.
 */
object Friendly {
    private val numericEntity = Regex("&#(x?)([0-9a-fA-F]+);")

    private fun decodeEntity(m: MatchResult): CharSequence {
        val raw = m.groupValues[2]
        val radix = if (m.groupValues[1].isEmpty()) 10 else 16
        // Digit runs too long for Int give null here, so the entity is left as written.
        val cp = raw.toIntOrNull(radix) ?: return m.value
        // Zero and values past 0x10FFFF stay literal, since Character.toChars rejects code points
        // above that range.
        return if (cp in 1..0x10FFFF) String(Character.toChars(cp)) else m.value
    }

    /** Decodes numeric entities and a few named ones. */
    fun entities(s: String): String {
        if ('&' !in s) return s
        // "&amp;" is decoded last so "&amp;lt;" ends as "&lt;" rather than "<".
        return s.replace(numericEntity) { decodeEntity(it) }
            .replace("&quot;", "\"")
            .replace("&apos;", "'")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&nbsp;", " ")
            .replace("&amp;", "&")
    }

    /** Default fallback sentence. */
    const val GENERIC: String = "Something went wrong. Try again."

    /** Friendly text for [e]'s message, or [fallback] when there is nothing usable. */
    fun message(e: Throwable?, fallback: String = GENERIC): String = text(e?.message, fallback)

    fun text(raw: String?, fallback: String = GENERIC): String {
        var s = raw ?: ""
        s = s.replace("<[^>]+>".toRegex(), " ")
        // Collapse the whitespace left behind by stripped tags and line breaks.
        s = s.replace("\\s+".toRegex(), " ").trim()
        if (s.isBlank()) return fallback
        // A code after "HTTP" anywhere wins; otherwise three leading digits count, e.g. "503
        // Service Unavailable" gives 503.
        val status = Regex("\\bHTTP\\s*(\\d{3})\\b", RegexOption.IGNORE_CASE).find(s)
            ?.groupValues?.get(1)?.toIntOrNull()
            ?: Regex("^(\\d{3})\\b").find(s)?.groupValues?.get(1)?.toIntOrNull()
        // Checks raw because the tags are already stripped from s.
        val isHtml = raw?.contains("<html", true) == true
        // The text is shown as is only without a status code, HTML, a "Not Found" with a digit,
        // internal or network jargon, and only when it is short.
        val looksInternal = status != null || isHtml || s.contains("Not Found", true) && s.any { it.isDigit() } ||
            Regex("\\b(java|javax|kotlin|okhttp3|android)\\.[a-z]").containsMatchIn(s) ||
            s.contains("Exception") ||
            s.contains("Unable to resolve host", true) ||
            s.contains("failed to connect", true) ||
            s.contains("timeout", true) ||
            s.contains("timed out", true) ||
            s.contains("ECONNREFUSED") ||
            s.contains("ENETUNREACH") ||
            s.length > 140
        val code: Int? = status
        if (!looksInternal) return s
        // Codes other than 401, 403, 429 and 5xx fall through to the network checks, then to
        // fallback.
        return when {
            code == 401 || code == 403 -> "Plex didn't accept this sign-in. Try signing in again."
            code in 500..599 -> "Your Plex server had a problem. Try again in a moment."
            code == 429 -> "Plex is busy. Try again in a moment."
            s.contains("Unable to resolve host", true) ||
                s.contains("failed to connect", true) ||
                s.contains("timeout", true) ||
                s.contains("timed out", true) ||
                s.contains("ECONNREFUSED") ||
                s.contains("ENETUNREACH") -> "Couldn't reach your Plex server."
            else -> fallback
        }
    }
}
