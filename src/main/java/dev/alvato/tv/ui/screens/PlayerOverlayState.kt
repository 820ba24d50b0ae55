/*
 * Holds one immutable snapshot of what a playback overlay shows: position, skip prompts, track and
 * quality choices with their option lists, scrub preview, markers and title details. As a data
 * class it gets field-wise equality and copy(), so a changed state is a copy with new field
 * values.
 */
package dev.alvato.tv.ui.screens

import android.graphics.Bitmap
import dev.alvato.tv.data.Marker

/**
 * Only title is required. The defaults give a paused state at position zero with controls visible,
 * speed 1 and sleepMin 0. Null marks optional data that is absent.
 */
data class PlayerOverlayState(
    val title: String,
    val subtitle: String? = null,
    val playing: Boolean = false,
    val positionMs: Long = 0,
    val durationMs: Long = 0,
    val showSkipIntro: Boolean = false,
    val showSkipCredits: Boolean = false,
    val qualityLabel: String = "Original",
    val subLabel: String = "CC",
    val subId: String = "0",
    val subOptions: List<Pair<String, String>> = emptyList(),
    val openSubsToken: Int = 0,
    val audioLabel: String = "Audio",
    val audioId: String? = null,
    val audioOptions: List<Pair<String, String>> = emptyList(),
    val qualityId: String = "original",
    val qualityOptions: List<Pair<String, String>> = emptyList(),
    val speed: Float = 1f,
    val sleepMin: Int = 0,
    val framePath: String? = null,
    val scrubThumbPath: String? = null,
    val scrubThumbBitmap: Bitmap? = null,
    val showControls: Boolean = true,
    val markers: List<Marker> = emptyList(),
    val live: Boolean = false,
    val year: Int? = null,
    val runtimeMs: Long = 0,
    val resolutionBadge: String? = null,
    val hdr: Boolean = false,
    val isEpisode: Boolean = false,
    val seasonEpisode: String? = null,
    val episodeTitle: String? = null,
    val nowMsOverride: Long? = null,
    val focusScrub: Boolean = false,
)
