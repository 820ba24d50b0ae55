/*
 * Jumps a lazy row to one index without animation and swallows any exception the scroll throws.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class FocusItemSuspend(private val rowState: LazyListState, private val itemIndex: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching { rowState.scrollToItem(itemIndex) }
    }
}
