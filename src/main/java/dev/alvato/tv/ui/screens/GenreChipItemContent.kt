/*
 * Renders one genre chip in a lazy row, called once per visible index with that item's scope and
 * Compose change flags. It reads the (id, label) pair at the index. The chip counts as selected
 * when its id equals state.genreId, and only the chip at activeGenre gets genreFocus. Three
 * lambdas are remembered per slot and rebuilt only when their listed inputs change: focus rules, a
 * focus listener and a select action. The rules and listener are layered onto the chip's modifier,
 * and the action becomes FgChip's click.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import dev.alvato.tv.UiState
import dev.alvato.tv.ui.components.FgChip
import kotlinx.coroutines.CoroutineScope

/**
 * Holds every input as a constructor field, so one instance can serve all indices. The lazy layout
 * calls invoke with the item scope, index, composer and change flags.
 */
private class GenreChipItemContent(
    private val items: List<Pair<String, String>>,
    private val state: UiState,
    private val activeGenre: Int,
    private val genreFocus: FocusRequester,
    private val focusRequesters: List<FocusRequester>,
    private val gridState: LazyGridState,
    private val gridCursor: IntArray,
    private val onFilterFocused: () -> Unit,
    private val filterScope: CoroutineScope,
    private val onGenre: (String) -> Unit,
    private val activeFilterFocus: FocusRequester,
    private val levelDelegate: MutableState<Int>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        var changed = changed
        // Marks scope and index as changed or unchanged unless the caller already did
        if (changed and 0x6 == 0) {
            changed = changed or (if (composer.changed(scope)) 0x4 else 0x2)
        }
        if (changed and 0x30 == 0) {
            changed = changed or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // The body is skipped only when the masked flags equal 0x92, meaning scope reads 0x2,
        // index reads 0x10 and bit 0x80 is set. A changed scope (0x4) or index (0x20) makes it
        // run, and bit 0x1 is handed over as the second argument.
        if (composer.shouldExecute(changed and 0x93 != 0x92, changed and 0x1)) {
            // The index must lie within items, or this read throws before any group opens.
            val genre = items[index]
            composer.startReplaceGroup(79724892)
            val (id, label) = genre
            // Selection is a plain string comparison, so if ids repeat, several chips show as
            // selected.
            val selected = state.genreId == id
            // Only the chip at activeGenre carries genreFocus; every other chip passes null.
            val focusRequester = if (index == activeGenre) genreFocus else null

            composer.startReplaceGroup(418223240)
            // The rules are rebuilt when the requester list, grid state or cursor array changes
            // identity. On first composition the slot holds Composer.Empty, so they are built
            // regardless.
            val rulesChanged =
                composer.changedInstance(focusRequesters) or composer.changed(gridState) or
                    composer.changedInstance(gridCursor)
            var focusRules = composer.rememberedValue()
            if (rulesChanged || focusRules === Composer.Empty) {
                focusRules = genreChipFocusRules(activeFilterFocus, focusRequesters, gridState, gridCursor)
                composer.updateRememberedValue(focusRules)
            }
            composer.endReplaceGroup()
            // rulesModifier starts from a bare Modifier and feeds chipModifier below, so the rules
            // sit first in the chain.
            val rulesModifier = j0.d_2.i(Modifier, focusRules as Function1<*, *>)

            composer.startReplaceGroup(418231131)
            val listenerChanged = composer.changed(onFilterFocused)
            var focusListener = composer.rememberedValue()
            if (listenerChanged || focusListener === Composer.Empty) {
                // levelDelegate is handed to the listener along with onFilterFocused.
                focusListener = genreChipFocusListener(onFilterFocused, levelDelegate)
                composer.updateRememberedValue(focusListener)
            }
            composer.endReplaceGroup()
            val chipModifier = j0.d_2.u(rulesModifier, focusListener as Function1<*, *>)

            composer.startReplaceGroup(418242814)
            // Keying on id rebinds the click to the right genre when a slot is reused for a
            // different item.
            val actionChanged =
                composer.changedInstance(gridCursor) or composer.changedInstance(filterScope) or
                    composer.changed(gridState) or composer.changed(onGenre) or composer.changed(id)
            var selectAction = composer.rememberedValue()
            if (actionChanged || selectAction === Composer.Empty) {
                selectAction = selectGenreAction(gridCursor, filterScope, onGenre, id, gridState)
                composer.updateRememberedValue(selectAction)
            }
            composer.endReplaceGroup()

            // All three remember slots are closed before FgChip runs, so its groups nest inside
            // the outer replace group that ends just after.
            FgChip(
                label,
                selected,
                chipModifier,
                focusRequester,
                false,
                null,
                selectAction as () -> Unit,
                composer,
                0,
                48,
            )
            composer.endReplaceGroup()
        } else {
            // Nothing is read from items here, and the previous output of this slot stays in
            // place.
            composer.skipToGroupEnd()
        }
    }
}
