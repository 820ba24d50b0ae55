/*
 * Resolved playback: stream url, mode, media index, start offset in milliseconds, session.
 */
package dev.alvato.tv.data

data class PlayDecision(
    val url: String,
    val mode: String,
    val mediaIndex: Int,
    val startMs: Long,
    val session: String,
)
