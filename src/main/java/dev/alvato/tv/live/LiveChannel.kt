package dev.alvato.tv.live

data class LiveChannel(
    val id: String,
    val dvrId: String,
    val title: String,
    val callSign: String? = null,
    val number: String? = null,
    val thumb: String? = null,
    val tuneIds: List<String> = emptyList(),
    val lineupIdentifier: String? = null,
    val channelIdentifier: String? = null,
    val channelKey: String? = null,
    val gridKey: String? = null,
) {
    /** Guide title for the channel: the trimmed title or call sign,
     * skipping blanks, values contained in one of the id/number fields,
     * and dotted tokens. Null when nothing qualifies. */
    fun guideName(): String? {
        val inactiveScraps = listOfNotNull(
            id,
            channelIdentifier,
            channelKey,
            gridKey,
            number,
        ).map { it.trim() }
        for (candidate in listOfNotNull(title, callSign).map { it.trim() }) {
            if (candidate.isEmpty()) continue
            // Containment is by substring, so a title "KXYZ" is skipped when gridKey is "KXYZ-HD".
            if (inactiveScraps.any { scrap ->
                    scrap.contains(candidate)
                }
            ) continue
            // The whole candidate must be one token with a dot, so "tv.example" is skipped and
            // "Ch. 5" is kept.
            if (dottedUri.matches(candidate)) continue
            return candidate
        }
        return null
    }

    /** The trimmed channel number when it has the shape `5` or `5.1`
     * and is not contained in one of the id fields; otherwise null. */
    fun guideNumber(): String? {
        val raw = number?.trim().orEmpty()
        // A null number becomes "", which fails the shape check. "12.1" passes; "12.123" and
        // "12-1" do not.
        if (!exactTwoPartNumber.matches(raw)) return null
        val inactiveScraps = listOfNotNull(id, channelIdentifier, channelKey, gridKey)
            .map { it.trim() }
        // A number "5" with id "ch5" yields null.
        return raw.takeIf { value -> inactiveScraps.none { it.contains(value) } }
    }

    private companion object {
        val exactTwoPartNumber = Regex("""\d{1,4}(\.\d{1,2})?""")
        // Whitespace-free text containing a dot.
        val dottedUri = Regex("""\S+\.\S+""")
    }
}
