package dev.alvato.tv.music

/**
 * Lyrics for a track: time-synced lines in [synced], untimed text in
 * [plain].
 */
data class Lyrics(
    val synced: List<Pair<Long, String>> = emptyList(),
    val plain: String? = null,
    /** Label for where the lines came from. */
    val source: String = "",
)
