package dev.alvato.tv

import dev.alvato.tv.diag.DiagLog

/** Genres for a library. Empty when loading them fails. */
internal suspend fun loadGenres(model: AppViewModel, key: String): List<Pair<String, String>> =
    runCatching { model.plex.genres(key) }
        .getOrElse {
            DiagLog.e("lib", "genres", it)
            // Callers cannot tell a failed load from a library without genres.
            emptyList()
        }
