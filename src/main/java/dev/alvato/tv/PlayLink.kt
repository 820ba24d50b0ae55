package dev.alvato.tv

/** alvato://play/<ratingKey>[?play=0] → Deep-Link Abspiel-Ziel. */
object PlayLink {
    data class Target(val ratingKey: String, val play: Boolean)

    fun parse(raw: String?): Target? {
        val s = raw?.trim().orEmpty()
        if (!s.startsWith("alvato://play/", ignoreCase = true)) return null
        val after = s.substring("alvato://play/".length)
        val key = after.substringBefore("?").trim().trim('/').takeIf { it.isNotEmpty() } ?: return null
        val query = after.substringAfter("?", "")
        /**
         * Autoplay stays on unless some query pair is play=0 or play=false in any case:
         * ?play=FALSE gives false, while ?play=1 keeps true.
         */
        val autoplay = query.split("&").none {
            it.substringBefore("=").equals("play", true) &&
                    it.substringAfter("=", "").trim().let { v -> v == "0" || v.equals("false", true) }
        }
        return Target(key, play = autoplay)
    }
}
