package dev.alvato.tv

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Fetches the unwatched-episode count for the given show IDs in parallel. A failed
 * fetch omits that show's entry.
 */
internal suspend fun AppViewModel.unwatchedCounts(ids: List<String>): Map<String, Int> = coroutineScope {
    // Failed lookups come back as null and are dropped, so one failure never cancels the others.
    ids.map { async { unwatchedCountFor(it) } }.awaitAll().filterNotNull().toMap()
}
