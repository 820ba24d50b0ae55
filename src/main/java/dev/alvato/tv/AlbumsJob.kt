/*
 * Fetches a section's first album page, stores it in view-model state, refreshes music status and
 * logs any failure; the caller still gets the raw result.
 */
package dev.alvato.tv

import dev.alvato.tv.data.PageResult
import dev.alvato.tv.diag.DiagLog
import dev.alvato.tv.music.MusicRepository

import kotlinx.coroutines.flow.update

internal suspend fun AppViewModel.albumsJob(repository: MusicRepository, sectionKey: String): Result<PageResult> {
    val result = runCatching { repository.albums(sectionKey, 0, pageSize) }
    // Totals and the exhausted flag change only while the albums tab is shown, so other tabs keep
    // their counts.
    result.onSuccess { page ->
        _state.update { it.copy(musicAlbums = page.items, musicLoadedTabs = it.musicLoadedTabs + "albums",
            musicTotal = if (it.musicTab == "albums") page.totalSize else it.musicTotal,
            musicExhausted = if (it.musicTab == "albums") page.exhausted else it.musicExhausted) }
        refreshMusicStatus()
    }
    result.exceptionOrNull()?.let { DiagLog.e("music", "albums", it) }
    return result
}
