package dev.alvato.tv.music

import dev.alvato.tv.data.PlexItem

/** Lyrics for a track: its metadata fetched from Plex, then a lookup by the lyrics source. */
internal suspend fun MusicRepository.lyricsFor(track: PlexItem): Lyrics? {
    // Any failure leaves meta null, so every field below falls back to the track's own values.
    val meta = runCatching { mc(getJson(pms("/library/metadata/${track.id}"))).k("Metadata")?.i(0) }.getOrNull()
    val artist = meta?.o("originalTitle", "")?.trim()?.takeIf { it.isNotBlank() }
        ?: meta?.o("grandparentTitle", "")?.trim()?.takeIf { it.isNotBlank() }
        ?: track.showTitle
    val title = meta?.o("title", "")?.trim()?.takeIf { it.isNotBlank() } ?: track.title
    val album = meta?.o("parentTitle", "")?.trim()?.takeIf { it.isNotBlank() } ?: track.tagline // tagline parks the album name
    // Milliseconds to seconds: 215000 gives 215.0. Zero or missing uses track.duration.
    val durationSec = meta?.m("duration", 0L)?.takeIf { it > 0L }?.let { it / 1000.0 } ?: track.duration
    val streams = lyricsSource.streamsOf(meta)
    // A failed lookup returns null rather than throwing.
    return runCatching { lyricsSource.lookup(LyricsSource.Track(title, artist, album, durationSec, streams)) }.getOrNull()
}
