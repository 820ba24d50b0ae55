package dev.alvato.tv.music

/**
 * Lyrics for a track: time-synced (seconds, text) lines in [synced], untimed text in
 * [plain].
 */
data class Lyrics(
    val synced: List<Pair<Double, String>> = emptyList(),
    val plain: String? = null,
    /** Label for where the lines came from. */
    val source: String = "",
)
