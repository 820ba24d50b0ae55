/*
 * Loads the music screen from cold by starting album, recent and playlist fetches as concurrent
 * children of the caller's scope, then fetching the first artists page on the current coroutine.
 * Each result is written into the view model's shared state with update, adds its tab name to the
 * loaded set, and is followed by refreshMusicStatus. Once artists show, enriched art replaces
 * entries by id, then all jobs are awaited before loading is cleared.
 */
package dev.alvato.tv

import android.os.SystemClock
import dev.alvato.tv.diag.DiagLog
import dev.alvato.tv.music.MusicJson
import dev.alvato.tv.music.MusicRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.update

/**
 * Cold entry: albums, recent and playlists load in parallel with the first
 * artists page. Each piece lands in the state as it arrives instead of
 * waiting on the slowest page.
 */
internal suspend fun CoroutineScope.loadMusicNowBody(
    repository: MusicRepository,
    sk: String,
    model: AppViewModel,
    t0: Long,
) {
    // Albums, recent and playlists resolve independently of the artist page.
    val albumsJob = async {
        model.albumsJob(repository, sk)
    }
    val recentJob = async {
        // Exhaustion is copied only while recent is the active tab, so a background page never
        // changes another tab's paging flag; failures are logged rather than thrown.
        runCatching { repository.recentAlbums(sk, 0, model.pageSize) }
            .onSuccess { page ->
                model._state.update { cur ->
                    cur.copy(
                        musicRecent = page.items,
                        musicLoadedTabs = cur.musicLoadedTabs + "recent",
                        musicExhausted = if (cur.musicTab == "recent") page.exhausted else cur.musicExhausted,
                    )
                }
                model.refreshMusicStatus()
            }
            .onFailure { DiagLog.e("music", "recent", it) }
    }
    val playlistsJob = async {
        runCatching { repository.playlists() }
            .onSuccess { list ->
                model._state.update { cur ->
                    cur.copy(
                        musicPlaylists = list,
                        musicLoadedTabs = cur.musicLoadedTabs + "playlists",
                    )
                }
                model.refreshMusicStatus()
            }
            .onFailure { DiagLog.e("music", "playlists", it) }
    }
    // Runs while the three async jobs are in flight; an exception here is not caught and ends this
    // body.
    val initial = repository.artists(sk, 0, model.musicFirstPage)
    // Collapse Various Artists splits into one tile.
    val displayedInitial = repository.mergeVariousArtists(initial.items)
    model._state.update { cur ->
        val prior = cur.musicArtists.associateBy { it.id }
        // Where the fresh page only has a missing or placeholder thumb, keep the
        // art already known for that artist.
        val grid = displayedInitial.map { artist ->
            val old = prior[artist.id] ?: return@map artist
            val thumb = artist.thumb
            // If the fresh page brings a blank or placeholder thumb for an artist already shown
            // with real art, that artist keeps the old thumb and art.
            if (thumb == null || thumb.isBlank() || MusicJson.placeholderArt(artist.thumb)) {
                artist.copy(
                    thumb = old.thumb,
                    art = old.art,
                )
            } else {
                artist
            }
        }
        cur.copy(
            musicArtists = grid,
            musicLoadedTabs = cur.musicLoadedTabs + "artists",
            musicSectionKey = sk,
            musicExhausted = if (cur.musicTab == "artists") initial.exhausted else cur.musicExhausted,
            musicLoadingMore = false,
            musicTotal = if (cur.musicTab == "artists") initial.totalSize else cur.musicTotal,
        )
    }
    model.refreshMusicStatus()
    DiagLog.i(
        "music",
        "first posters ${displayedInitial.size} artists in " +
            "${SystemClock.elapsedRealtime() - t0}ms",
    )
    val enriched = repository.enrichArtistArt(displayedInitial)
    val enrichedById = enriched.associateBy { it.id }
    // Maps over the live list rather than the enriched one, so artists missing from the enriched
    // result keep their current entry.
    model._state.update { cur ->
        val genres = cur.musicArtists.map { live -> enrichedById[live.id] ?: live }
        cur.copy(musicArtists = genres)
    }
    // Awaited only after artists are published, so slower side fetches never delay the first grid.
    albumsJob.await()
    recentJob.await()
    playlistsJob.await()
    // All four tab names are added even if a side fetch failed.
    model._state.update {
        it.copy(
            musicLoading = false,
            musicLoadedTabs = it.musicLoadedTabs + setOf("artists", "albums", "recent", "playlists"),
        )
    }
    model.refreshMusicStatus()
    // Wall-clock time, unlike t0, which is elapsed-realtime and used only for the timing logs.
    model.musicLoadedAt = System.currentTimeMillis()
    model.refreshMusicLetters(sk)
    DiagLog.i("music", "music settled in ${SystemClock.elapsedRealtime() - t0}ms")
}
