package dev.alvato.tv.ui.screens

import dev.alvato.tv.data.PlexItem

private class PlayEpisodeAction(
    private val onPlay: (String, String, String?, Double?) -> Unit,
    private val episode: PlexItem,
    private val item: PlexItem,
) : () -> Unit {
    /**
     * Same arguments as resumeEpisode: title falls back to item.title, and offsets of 10.0 or less
     * become null.
     */
    override fun invoke() {
        val id = episode.id
        val showTitle = episode.showTitle
        val title = showTitle ?: item.title
        val subtitle = listOfNotNull(episode.seasonEpisode, episode.title).joinToString(" · ")
        val viewOffset = episode.viewOffset
        onPlay.invoke(id, title, subtitle, if (viewOffset > 10.0) viewOffset else null)
    }
}
