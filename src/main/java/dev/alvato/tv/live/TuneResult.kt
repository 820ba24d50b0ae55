package dev.alvato.tv.live

/** Result of tuning a live channel. */
data class TuneResult(
    val playUrl: String,
    val title: String,
    val sessionPath: String? = null,
)
