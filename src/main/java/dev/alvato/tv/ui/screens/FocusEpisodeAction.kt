/*
 * Moves focus to an episode row by clamping the index into epFocus. A negative index or an empty
 * list does nothing, and 12 with five requesters focuses the last.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class FocusEpisodeAction(
    private val focusEpisodeIndex: Int,
    private val epFocus: List<FocusRequester>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (focusEpisodeIndex < 0 || epFocus.isEmpty()) {
            return
        }
        val index = focusEpisodeIndex.coerceIn(0, epFocus.lastIndex)
        epFocus.getOrNull(index)?.requestFocus()
    }
}
