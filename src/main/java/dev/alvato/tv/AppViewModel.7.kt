package dev.alvato.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.alvato.tv.diag.DiagLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(private val app: AlvaToApp) : ViewModel() {
    private var letterJob: Job? = null
    private var musicSectionTitle: String? = null
    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    /** Reloads the jump-to-letter index; only an items grid sorted by title has one. */
    private fun refreshJumpLetters(sectionKey: String) {
        // Cancelling first keeps a slower earlier request from overwriting letters fetched for the
        // current section.
        letterJob?.cancel()
        val st = _state.value
        if (st.libMode == "items" && st.libSort == "titleSort:asc") {
            letterJob = viewModelScope.launch {
                // A failed fetch yields an empty list, so old letters are cleared rather than
                // kept.
                val letters = runCatching {
                    plex.firstCharacters(sectionKey, st.libUnwatched, st.genreId)
                }.onFailure { DiagLog.w("lib", "firstCharacter: ${it.message}") }
                    .getOrDefault(emptyList())
                _state.update { s ->
                    // Drop the result if the user moved to another section or sort meanwhile.
                    if (s.selectedSectionKey == sectionKey && s.libSort == "titleSort:asc") {
                        s.copy(libJumpLetters = letters)
                    } else {
                        s
                    }
                }
            }
            // Returning here skips the clear below; every other mode or sort gets no letters.
            return
        }
        _state.update { it.copy(libJumpLetters = emptyList()) }
    }

    private fun refreshMusicLetters(sectionKey: String): Job = viewModelScope.launch {
        val repository = app.musicRepo
        // Plex item types: 8 = artist, 9 = album.
        val artistLetters = runCatching { repository.firstCharacters(sectionKey, 8) }.getOrDefault(emptyList())
        val albumLetters = runCatching { repository.firstCharacters(sectionKey, 9) }.getOrDefault(emptyList())
        // Each fetch fails on its own into an empty list, and empty lists drop their key, so the
        // map may hold one entry or none.
        _state.update {
            it.copy(
                musicJumpLetters = mapOf("artists" to artistLetters, "albums" to albumLetters)
                    .filterValues { letters -> letters.isNotEmpty() }
            )
        }
    }

    private fun refreshMusicStatus() {
        _state.update { it.copy(musicStatus = musicStatusFor(it, musicSectionTitle)) }
    }

    private suspend fun refreshUserProfile() {
        // Errors are swallowed, so after a failure the previous title and thumb stay.
        runCatching {
            val user = plex.fetchUser()
            val thumb = user.thumb
            if (!thumb.isNullOrBlank()) {
                prefs.saveUserThumb(user.thumb)
            }
            _state.update {
                it.copy(
                    userTitle = user.title ?: it.userTitle,
                    userThumb = user.thumb ?: it.userThumb,
                )
            }
        }
    }
}
