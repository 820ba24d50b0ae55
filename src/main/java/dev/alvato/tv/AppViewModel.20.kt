package dev.alvato.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.alvato.tv.live.LiveProgram
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel : ViewModel() {
    private val _state = MutableStateFlow(UiState())
    /**
     * Callers get a read-only view, and only this class writes _state.
     */
    val state: StateFlow<UiState> = _state.asStateFlow()

    /** Try the whole Home load again: demo data in Demo Mode, the
     *  connect flow when no server is saved, otherwise recover the
     *  connection and reload Home. */
    fun retryHome() {
        viewModelScope.launch {
            // Demo Mode only needs its bundled data back.
            if (_state.value.demoMode) {
                loadDemoHome()
                return@launch
            }
            // No saved server: there is nothing to recover, so connect
            // from scratch instead.
            if (prefs.serverBase().isNullOrBlank()) {
                connectServers()
                return@launch
            }
            // A failed recovery is ignored; the reload below still runs.
            runCatching { plex.recoverConnection() }
            refreshHomeInternal()
        }
    }

    /** Save the Customize sheet's hidden menu libraries, home row
     *  order and hidden home rows, then apply them to the state. */
    fun saveCustomize(menuHidden: Set<String>, order: List<String>, rowHidden: Set<String>) = viewModelScope.launch {
        prefs.setMenuHiddenLibraries(menuHidden)
        // homeCw comes from the current state, not from the sheet, so saving passes it through as
        // it stands.
        prefs.setHomeOrder(order, rowHidden, _state.value.homeCw)
        // State changes only after both preferences calls return. The Customize fields get the
        // same values, so the sheet reopens showing what was saved.
        _state.update { s -> s.copy(
            // Keep each row's known title, falling back to its id.
            homeOrder = order.map { id -> Pair(id, s.homeOrder.toMap()[id] ?: id) },
            homeHiddenRows = rowHidden,
            customizeMenuHidden = menuHidden,
            customizeOrder = order,
            customizeRowHidden = rowHidden,
        ) }
    }

    /**
     * This runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
     */
    fun scheduleProgram(program: LiveProgram) = viewModelScope.launch {
        scheduleProgramBody(program)
    }
}
