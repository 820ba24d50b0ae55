/*
 * Stores a row's index in subIndex when it gains focus; losing focus is ignored.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.runtime.MutableState

internal class SubIndexOnToggle(
    private val index: Int,
    private val subIndex: MutableState<Int>,
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        if (focused) subIndex.value = index
    }
}
