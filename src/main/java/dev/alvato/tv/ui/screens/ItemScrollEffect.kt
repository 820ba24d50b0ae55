/*
 * Jumps a row straight to one item index with no animation, returning no result or error.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.lazy.LazyListState

internal class ItemScrollEffect(
    private val rowState: LazyListState,
    private val itemIndex: Int,
) {
    suspend fun run() {
        // Scroll failures are ignored.
        runCatching { rowState.scrollToItem(itemIndex) }
    }
}
