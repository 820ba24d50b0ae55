package dev.alvato.tv.ui.screens

import kotlinx.coroutines.CoroutineScope

internal class FocusItemSuspend(private val rowState: y.y_2, private val itemIndex: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A failed call is discarded, so the coroutine ends quietly.
        runCatching { rowState.f(itemIndex) }
    }
}
