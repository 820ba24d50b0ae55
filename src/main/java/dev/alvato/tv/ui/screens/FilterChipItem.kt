/*
 * Renders one filter chip per row index, deriving its selected state from the shared filterState
 * string. The focus, key and click handlers all receive the same gridState, gridCursor and focus
 * requesters, so they share the grid cursor and focus targets.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onKeyEvent
import dev.alvato.tv.ui.components.FgChip
import kotlinx.coroutines.CoroutineScope

// One chip of the library's filter row; the first chip carries the row's focus requester.
internal class FilterChipItem(
    private val items: List<String>,
    private val filterFocus: FocusRequester,
    private val activeFilterFocus: FocusRequester,
    private val showGenres: Boolean,
    private val focusRequesters: List<FocusRequester>,
    private val gridState: LazyGridState,
    private val gridCursor: IntArray,
    private val onFilterFocused: () -> Unit,
    private val filterScope: CoroutineScope,
    private val filterRow: LazyListState,
    private val filterState: MutableState<String>,
    private val onFilter: (String) -> Unit,
    private val libraryNav: FocusRequester,
    private val genreFocus: FocusRequester,
    private val levelState: MutableState<Int>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy row and must be within items, or the lookup throws.
        val filter = items[index]
        // Matching is by string equality, so with filterState "Movies", only chips labelled
        // exactly "Movies" render selected.
        val selected = filterState.value == filter
        // Chips after the first get null, so only index 0 can receive the row-level focus request.
        val primaryModifier = if (index == 0) filterFocus else null
        // Only the selected chip attaches activeFilterFocus, so requesting it lands on the current
        // filter.
        val fInput = (if (selected) Modifier.focusRequester(activeFilterFocus) else Modifier)
            .focusProperties(genreSelectHandler(libraryNav, showGenres, genreFocus, focusRequesters, gridState, gridCursor))
            .onFocusChanged(filterFocusHandler(onFilterFocused, filterScope, levelState, filterRow, index))
            .onKeyEvent(filterKeyHandler(scope, libraryNav))
        // FgChip gets the handler chain as its modifier and the row requester separately.
        FgChip(
            label = filter,
            selected = selected,
            modifier = fInput,
            focusRequester = primaryModifier,
            onClick = chipClickHandler(filter, gridCursor, filterScope, onFilter, filterState, gridState, genreFocus),
        )
    }
}
