/*
 * Holds one immutable snapshot of what the player screen shows: playback flags, titles, track and
 * quality choices, skip prompts, scrub preview and the up-next countdown. Every field has a
 * default, so an empty constructor gives a starting state, and as a data class each change is made
 * with copy(), which yields a new value.
 */
package dev.alvato.tv.player

import dev.alvato.tv.data.Marker
import dev.alvato.tv.data.PlexItem

/**
 * The defaults pair each selection id with its label, so subId "0" starts beside "CC Off" and
 * qualityId "original" beside "Original". A change to one of these ids should update its label in
 * the same copy.
 */
data class PlayerUiState(
    val live: Boolean = false,
    val title: String = "",
    val subtitle: String? = null,
    val controls: Boolean = true,
    val controlsEpoch: Long = 0,
    val buffering: Boolean = false,
    val error: String? = null,
    val mode: String = "",
    val markers: List<Marker> = emptyList(),
    val showSkipIntro: Boolean = false,
    val showSkipCredits: Boolean = false,
    val audioId: String? = null,
    val subId: String? = "0",
    val audioLabel: String = "Audio",
    val subLabel: String = "CC Off",
    val subOptions: List<Pair<String, String>> = emptyList(),
    val openSubsToken: Int = 0,
    val audioOptions: List<Pair<String, String>> = emptyList(),
    val qualityId: String = "original",
    val qualityLabel: String = "Original",
    val speed: Float = 1f,
    val sleepMin: Int = 0,
    val info: String? = null,
    val showInfo: Boolean = false,
    val bifThumb: String? = null,
    val scrubLabel: String? = null,
    val upNext: PlexItem? = null,
    val upNextSeconds: Int = 0,
    val year: Int? = null,
    val runtimeMs: Long = 0,
    val resolutionBadge: String? = null,
    val hdr: Boolean = false,
    val isEpisode: Boolean = false,
    val seasonEpisode: String? = null,
    val episodeTitle: String? = null,
    val focusScrub: Boolean = false,
)
