package dev.alvato.tv.music

/** Persist the art cache. */
internal suspend fun MusicRepository.enrichArtistArtSaveCache() {
    // Call after enrichment so that new artCache entries are kept.
    saveArtCache()
}
