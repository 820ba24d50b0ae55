package dev.alvato.tv.ui.screens

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * Focuses the card at [focusIndex] (clamped to the row), retrying later if the card
 * cannot take focus yet, then reports through [onFocusApplied].
 */
internal class ContinueWatchingFocusLambda(
    private val focusIndex: Int,
    private val requesters: List<FocusRequester>,
    private val onFocusApplied: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (focusIndex < 0 || requesters.isEmpty()) return
        // An index past the end focuses the last card: index 7 with 3 cards picks index 2.
        val requester = requesters.getOrNull(focusIndex.coerceIn(0, requesters.lastIndex))
        if (requester != null) runCatching { requester.requestFocus() }.onFailure { requestFocusSoon(requester) }
        // Runs even when focus failed and was deferred.
        onFocusApplied()
    }
}
