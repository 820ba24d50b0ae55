package dev.alvato.tv

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import dev.alvato.tv.data.JumpIndex
import dev.alvato.tv.diag.DiagLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val app = getApplication<AlvaToApp>()

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    private var musicMoreJob: Job? = null

    /** Jump the music list to the first item starting with `letter`. */
    fun jumpMusicToLetter(letter: String) = viewModelScope.launch {
        val cur = _state.value
        val tab = cur.musicTab
        if (tab != "artists" && tab != "albums") return@launch
        val secKey = cur.musicSectionKey ?: return@launch
        val offsets = cur.musicJumpLetters[tab] ?: return@launch
        val baseOffset = JumpIndex.offsetOf(offsets, letter) ?: return@launch

        // Cancel any in-flight "load-more" paging so it can't
        // interleave with the paging done for this jump.
        musicMoreJob?.cancel()

        // Page until one of:
        //   • the loaded list covers baseOffset + 12,
        //   • Plex says we've reached the end,
        //   • a single page comes back empty,
        //   • 20 pages have been fetched.
        // A failure is logged and the jump still goes ahead.
        runCatching {
            // Overshoot the paging goal past the landing item so the
            // user has rows below the jump target too.
            var fetched = 0
            // Paging resumes from the current list length, so rows already loaded are never
            // refetched.
            var loadedSize = when (tab) {
                "artists" -> _state.value.musicArtists.size
                else -> _state.value.musicAlbums.size
            }
            // Example: baseOffset 300 with 150 loaded fetches offset 150, limit 200, giving 350,
            // and 350 > 312 stops the loop.
            while (loadedSize <= baseOffset + 12
                && !_state.value.musicExhausted
                && fetched < 20) {
                fetched++
                when (tab) {
                    "artists" -> {
                        val p = app.musicRepo.artists(secKey, offset = loadedSize, limit = 200)
                        // Only artist pages get their art enriched before being merged.
                        val upgraded = app.musicRepo.enrichArtistArt(p.items)
                        _state.update { s ->
                            val existingIds = s.musicArtists.map { it.id }.toSet()
                            // Items already appended by earlier paging are filtered out by id, so
                            // overlapping pages never add duplicates.
                            val fresh = upgraded.filter { it.id !in existingIds }
                            s.copy(musicArtists = s.musicArtists + fresh, musicExhausted = p.exhausted)
                        }
                        // Advance by the raw page size, not by the de-duplicated count, so the
                        // next request's offset stays aligned with the server's paging even when
                        // overlapping items were dropped.
                        loadedSize += p.items.size
                        if (p.items.isEmpty()) break
                    }
                    else -> {
                        val p = app.musicRepo.albums(secKey, offset = loadedSize, limit = 200)
                        _state.update { s ->
                            val existingIds = s.musicAlbums.map { it.id }.toSet()
                            val fresh = p.items.filter { it.id !in existingIds }
                            s.copy(musicAlbums = s.musicAlbums + fresh, musicExhausted = p.exhausted)
                        }
                        loadedSize += p.items.size
                        if (p.items.isEmpty()) break
                    }
                }
            }
        }.onFailure { DiagLog.w("music", "jump paging: ${it.message}") }

        // Refine the server-supplied offset against the whole
        // loaded list of titles.
        val loaded = when (tab) {
            "artists" -> _state.value.musicArtists
            else -> _state.value.musicAlbums
        }
        // With nothing loaded there is nothing to land on, so no jump state is published.
        if (loaded.isEmpty()) return@launch
        val titles = loaded.map { it.title }
        val refined = JumpIndex.refine(titles, baseOffset, letter)
        // Bumping the nonce makes a repeat jump to the same target still a distinct state change.
        _state.update {
            it.copy(
                musicJumpTarget = refined,
                musicJumpTab = tab,
                musicJumpNonce = it.musicJumpNonce + 1,
            )
        }
    }

}
