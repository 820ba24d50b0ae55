package dev.alvato.tv

import dev.alvato.tv.diag.DiagLog
import dev.alvato.tv.ui.ShowRules

/**
 * Unwatched-episode count for one show, paired with its id. A failed lookup is logged
 * and yields null, so only this show misses its count.
 */
internal suspend fun AppViewModel.unwatchedCountFor(id: String): Pair<String, Int>? =
    runCatching { plex.metadata(id)?.let { ShowRules.showUnwatchedCount(it) } }
        .onFailure { DiagLog.w("lib", "show unwatched $id: ${it.javaClass.simpleName}") }
        .getOrNull()?.let { id to it }
