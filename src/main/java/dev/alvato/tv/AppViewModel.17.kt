package dev.alvato.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.diag.DiagLog
import dev.alvato.tv.ui.DpadPolicy
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.collections.ArrayDeque

class AppViewModel : ViewModel() {
  private var homeTopHasFocus = false
  private val _state = MutableStateFlow(UiState())
  private val navStack = ArrayDeque<Dest>()
  private val _homeFocusTop = MutableStateFlow(false)
  private var libraryLevel: DpadPolicy.LibraryLevel = DpadPolicy.LibraryLevel.Grid
  private val _libraryJump = MutableStateFlow<DpadPolicy.LibraryLevel?>(null)

  fun noteLibraryLevel(level: DpadPolicy.LibraryLevel) {
    libraryLevel = level
  }

  /** Returns true when the back press was consumed, false to let the system handle it. */
  fun onBackPressed(): Boolean {
    val state = _state.value
    return when (state.dest) {
      Dest.Album, Dest.Artist, Dest.Detail, Dest.Search, Dest.Genre, Dest.Customize -> {
        // Pop the navigation stack; without history fall back to the screen's parent.
        val target = if (navStack.isNotEmpty()) {
          navStack.removeLast()
        } else {
          when (state.dest) {
            Dest.Album, Dest.Artist -> Dest.Music
            Dest.Detail -> if (state.selectedSectionKey != null) Dest.Library else Dest.Home
            else -> Dest.Home
          }
        }
        navigate(target, false)
        // Home rows may be empty here, so they are reloaded on return.
        if (target == Dest.Home && state.homeRows.isEmpty()) {
          refreshHome()
        }
        true
      }
      Dest.SignIn -> false
      // Back first asks the library screen to move focus outward through the jump flow. Only the
      // GoHome level leaves, resetting to Grid for the next visit.
      Dest.Library, Dest.Favorites -> when (DpadPolicy.libraryBack(libraryLevel)) {
        DpadPolicy.LibraryBack.ToFilters -> {
          _libraryJump.value = DpadPolicy.LibraryLevel.Filters
          true
        }
        DpadPolicy.LibraryBack.ToNav -> {
          _libraryJump.value = DpadPolicy.LibraryLevel.Nav
          true
        }
        DpadPolicy.LibraryBack.GoHome -> {
          libraryLevel = DpadPolicy.LibraryLevel.Grid
          navStack.clear()
          navigate(Dest.Home, false)
          true
        }
      }
      Dest.Music, Dest.Settings, Dest.Playlists -> {
        navStack.clear()
        navigate(Dest.Home, false)
        true
      }
      Dest.Home -> {
        // Once the top has focus, Back goes to the system.
        if (homeTopHasFocus) {
          false
        } else if (!_homeFocusTop.value) {
          // First back press on Home moves focus to the top instead of leaving.
          _homeFocusTop.value = true
          true
        } else {
          false
        }
      }
    }
  }

  fun openCustomize() {
    go(Dest.Customize)
    loadHomeEditor()
  }

  fun openDeepLink(id: String, play: Boolean): Job = viewModelScope.launch {
    val item = runCatching { plex.metadata(id) }.getOrNull() ?: return@launch
    val dest = _state.value.dest
    // A failed or empty lookup leaves the state unchanged. Neither Detail nor SignIn is pushed, so
    // Back never returns to sign-in, and the top entry is never duplicated.
    if (dest != Dest.Detail && dest != Dest.SignIn &&
      (navStack.isEmpty() || navStack.last() != dest)
    ) {
      navStack.addLast(dest)
    }
    DiagLog.setScreen("Detail")
    _state.update {
      it.copy(
        dest = Dest.Detail,
        selectedItem = item,
        pendingPlayId = if (play) item.id else null,
      )
    }
  }

  fun openItem(item: PlexItem): Job = viewModelScope.launch {
    val dest = _state.value.dest
    // Opening an item from Detail pushes nothing, so Back from a chain of details returns to the
    // screen before the first one.
    if (dest != Dest.Detail && (navStack.isEmpty() || navStack.last() != dest)) {
      navStack.addLast(dest)
    }
    DiagLog.setScreen("Detail")
    _state.update { it.copy(dest = Dest.Detail, selectedItem = item) }
  }
}
