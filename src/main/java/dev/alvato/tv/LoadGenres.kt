package dev.alvato.tv

import dev.alvato.tv.diag.DiagLog
import x2.h_2

/** Genres for a library. Empty when loading them fails. */
internal suspend fun loadGenres(model: AppViewModel, key: String): List<h_2> =
    runCatching { model.plex.genres(key) }
        .getOrElse {
            DiagLog.e("lib", "genres", it)
            // Callers cannot tell a failed load from a library without genres.
            emptyList()
        }
