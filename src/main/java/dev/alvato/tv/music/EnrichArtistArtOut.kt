package dev.alvato.tv.music

import dev.alvato.tv.data.PlexItem
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/** The enriched copy for one artist: keep a real thumb, else the cached art, else a collage of covers, else a single cover, else whatever thumb came with it. */
internal suspend fun MusicRepository.enrichArtistArtOut(artist: PlexItem, permits: Semaphore, changedFlag: AtomicBoolean, fallbackLock: Mutex, sectionFallbackCovers: Ref.ObjectRef<List<String>?>, scope: CoroutineScope): PlexItem {
    val normalized = normalizeArtist(artist)
    // A placeholder thumb counts as no thumb, so it falls through to the cache and covers.
    val thumb = normalized.thumb?.takeUnless { MusicJson.placeholderArt(it) }
    // A real thumb stands on its own.
    if (!thumb.isNullOrBlank()) return normalized.copy(thumb = thumb)
    artCache[artist.id]?.let { cached ->
        // The cached blob is the chosen photo (first half) and the collage (second half).
        return decodeArt(normalized, cached)
    }
    // The permit bounds concurrent fetches. The section fallback runs outside it.
    val covers = permits.withPermit {
        // Prefer the artist's album children, and fall back to its albums' art.
        val children = runCatching { children(artist.id) }.getOrDefault(emptyList())
        val kids = children.filter { it.type == "album" || (it.type != "track" && it.partKey == null) }
        val own = coversOf(kids)
        // Two own covers are enough for a collage. Otherwise album art is tried, keeping the
        // single own cover if that finds none.
        if (own.size >= 2) own else coversOf(runCatching { albumsForArtist(artist.id) }.getOrDefault(emptyList())).ifEmpty { own }
    }.let { own ->
        // An artist with no covers of its own borrows the section's album art.
        if (own.isEmpty() && (normalized.title.contains("Various Artists") || artist.summary == "unnamed")) sectionCovers(fallbackLock, sectionFallbackCovers, scope) else own
    }
    val result = when {
        // Here thumb is null or blank, so the collage carries the art.
        covers.size >= 2 -> normalized.copy(thumb = thumb, art = "collage:" + covers.joinToString("|"))
        covers.size == 1 -> normalized.copy(thumb = covers[0], art = covers[0])
        else -> normalized.copy(thumb = thumb)
    }
    // Cache the CHOSEN photo (thumb) + collage (art).
    artCache[artist.id] = (result.thumb ?: "") + "\t" + (result.art ?: "")
    changedFlag.set(true)
    return result
}

/** Up to 4 distinct, real cover thumbs — the ones a collage tiles. */
private fun coversOf(items: List<PlexItem>): List<String> = items
    .mapNotNull { it.thumb ?: it.art }
    .filter { it.isNotBlank() && !it.startsWith("blank", ignoreCase = true) }
    .distinct()
    .take(4)
