/*
 * Requests more episodes when focus lands within the last eight of state.episodes. With 30 loaded,
 * indices 22 and up trigger it.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.UiState

private class LoadMoreEpisodesOnScroll(
    private val index: Int,
    private val state: UiState,
    private val onLoadMoreEpisodes: () -> Unit,
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        if (focused) {
            if (index >= state.episodes.size - 8) {
                onLoadMoreEpisodes.invoke()
            }
        }
    }
}
