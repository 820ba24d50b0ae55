package dev.alvato.tv.ui

// A track card for the now-playing mini-player.
data class MiniTrack(
    val title: String,
    val artist: String?,
    val art: String?,
    val playing: Boolean,
    val artFallback: String? = null,
    val noArtSeed: String? = null,
)
