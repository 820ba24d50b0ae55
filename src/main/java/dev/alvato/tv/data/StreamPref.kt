package dev.alvato.tv.data

// Saved audio/subtitle stream choice.
data class StreamPref(val audioStreamId: String? = null, val subtitleStreamId: String? = null)
