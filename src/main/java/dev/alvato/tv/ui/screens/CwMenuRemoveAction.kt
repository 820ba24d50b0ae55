package dev.alvato.tv.ui.screens

import androidx.compose.runtime.MutableState
import dev.alvato.tv.HomeRow
import dev.alvato.tv.data.PlexItem

/**
 * Holds one item's state so the continue-watching menu can be opened later from a click.
 */
internal class CwMenuRemoveAction(
    private val item: PlexItem,
    private val row: HomeRow,
    private val itemIndex: Int,
    private val focusIndex: Int,
    private val onRemoveFromContinueWatching: Function2<*, *, *>,
    private val cwMenuBusyDelegate: MutableState<*>,
    private val cwMenuErrorDelegate: MutableState<*>,
    private val cwMenuDelegate: MutableState<*>,
) : () -> Unit {
    override fun invoke() {
        // All captured values pass through unchanged, in the order HomeScreen$openCwMenu takes
        // them.
        `HomeScreen$openCwMenu`(
            onRemoveFromContinueWatching,
            cwMenuBusyDelegate,
            cwMenuErrorDelegate,
            cwMenuDelegate,
            item,
            row,
            itemIndex,
            focusIndex
        )
    }
}
