/*
 * Shows the player overlay's side panel for whichever OverlayPanel value the shared panelDelegate
 * holds. Picker panels render an OptionPickerList whose options are string ids; choosing one
 * closes the panel and then hands the parsed id to the matching callback. Any other panel value
 * renders a short menu of rows, and a row either writes a picker panel into panelDelegate or calls
 * its fallback action. The same panelFocus requester is attached to the first focusable element of
 * whatever is shown, so requesting it lands focus inside the current panel.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import dev.alvato.tv.data.Marker
import dev.alvato.tv.ui.components.GlassFocusSurface

/**
 * Holds the overlay state, the focus requester and the callbacks. It is called as a composable
 * function through invoke, so the caller supplies every dependency once.
 */
internal class PlayerOverlayPanelContent(
    private val state: PlayerOverlayState,
    private val panelFocus: FocusRequester,
    private val close: () -> Unit,
    private val onPickSub: (String) -> Unit,
    private val onPickAudio: (String) -> Unit,
    private val onPickQuality: (String) -> Unit,
    private val onPickSpeed: (Float) -> Unit,
    private val onPickSleep: (Int) -> Unit,
    private val chapters: List<Marker>,
    private val onSeekTo: (Long) -> Unit,
    private val panelDelegate: MutableState<OverlayPanel>,
    private val onCycleSubs: () -> Unit,
    private val onVolume: () -> Unit,
    private val onCycleQuality: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // Reading panelDelegate.value during composition ties this content to that state. When a
        // menu row writes a new panel value, the content recomposes and switches straight to that
        // picker.
        val panel = panelDelegate.value
        when (panel) {
            // Each picker closes the panel before forwarding the chosen id, so the callback runs
            // after the overlay has been asked to close.
            OverlayPanel.Subs -> OptionPickerList(
                title = "Subtitles",
                options = state.subOptions,
                selected = state.subId,
                focusRequester = panelFocus,
                rowTag = "fgSubOption",
                onSelect = {
                    close()
                    onPickSub(it)
                },
            )

            // orEmpty turns a null audio id into a non-null string, so the picker always receives
            // a selected value.
            OverlayPanel.Audio -> OptionPickerList(
                title = "Audio",
                options = state.audioOptions,
                selected = state.audioId.orEmpty(),
                focusRequester = panelFocus,
                rowTag = "fgAudioOption",
                onSelect = {
                    close()
                    onPickAudio(it)
                },
            )

            OverlayPanel.Quality -> OptionPickerList(
                title = "Quality",
                options = state.qualityOptions,
                selected = state.qualityId,
                focusRequester = panelFocus,
                rowTag = "fgQualityOption",
                onSelect = {
                    close()
                    onPickQuality(it)
                },
            )

            // Speeds are sent round trip as text. For example, 1.5f is listed as "1.5" and parsed
            // back with toFloat. The current speed is marked only when state.speed.toString()
            // formats the same way as the listed entry.
            OverlayPanel.Speed -> OptionPickerList(
                title = "Speed",
                options = PlayerSpeeds.map { Pair(it.toString(), speedLabel(it)) },
                selected = state.speed.toString(),
                focusRequester = panelFocus,
                rowTag = "fgSpeedOption",
                onSelect = {
                    close()
                    onPickSpeed(it.toFloat())
                },
            )

            // Sleep minutes are sent round trip the same way as Int text. For example, 30 is
            // listed as "30" and returns 30 from toInt.
            OverlayPanel.Sleep -> OptionPickerList(
                title = "Sleep timer",
                options = SleepMinutes.map { Pair(it.toString(), sleepLabel(it)) },
                selected = state.sleepMin.toString(),
                focusRequester = panelFocus,
                rowTag = "fgSleepOption",
                onSelect = {
                    close()
                    onPickSleep(it.toInt())
                },
            )

            OverlayPanel.Chapters -> {
                // The highlighted chapter comes from the playback position, not from a stored
                // choice. The option ids are list indices, so active.toString() matches the row at
                // that index.
                val active = currentChapterIndex(chapters, state.positionMs)
                // The details list is built from the same chapters list, so it lines up with
                // options by index. startSec is in seconds and is converted to whole milliseconds
                // by truncation: 90.5 becomes 90500. The selected id is parsed back into an index
                // to find the seek target.
                OptionPickerList(
                    title = "Chapters",
                    options = chapters.mapIndexed { index, marker -> Pair(index.toString(), chapterTitle(marker, index)) },
                    selected = active.toString(),
                    focusRequester = panelFocus,
                    rowTag = "fgChapterOption",
                    details = chapters.map { formatPlayerTime((it.startSec * 1000).toLong()) },
                    onSelect = {
                        close()
                        onSeekTo((chapters[it.toInt()].startSec * 1000).toLong())
                    },
                )
            }

            else -> Column(
                modifier = Modifier.padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Each row is (label, current value, action); a row opens its picker when
                // there is something to pick and otherwise falls back to the given action.
                val rows = if (panelDelegate.value == OverlayPanel.Tracks) {
                    // The Tracks panel shows two rows. Any other panel value that reaches this
                    // branch shows the quality, speed and sleep rows.
                    listOf(
                        Triple("Subtitles", state.subLabel, {
                            if (state.subOptions.isNotEmpty()) {
                                // Writing the shared state here swaps this content to the Subs
                                // picker on the next recomposition.
                                panelDelegate.value = OverlayPanel.Subs
                            } else {
                                onCycleSubs()
                            }
                        }),
                        Triple("Audio", state.audioLabel, {
                            if (state.audioOptions.isNotEmpty()) {
                                panelDelegate.value = OverlayPanel.Audio
                            } else {
                                // With no audio options to pick from, this row calls onVolume
                                // instead.
                                onVolume()
                            }
                        }),
                    )
                } else {
                    // Speed and sleep always open their pickers because their options come from
                    // fixed lists. Quality opens its picker only when there are quality options;
                    // otherwise it calls onCycleQuality.
                    listOf(
                        Triple("Quality", state.qualityLabel, {
                            if (state.qualityOptions.isNotEmpty()) {
                                panelDelegate.value = OverlayPanel.Quality
                            } else {
                                onCycleQuality()
                            }
                        }),
                        Triple("Speed", speedLabel(state.speed), { panelDelegate.value = OverlayPanel.Speed }),
                        Triple("Sleep timer", sleepLabel(state.sleepMin), { panelDelegate.value = OverlayPanel.Sleep }),
                    )
                }
                // Only the first row takes panelFocus, so requesting that focus always lands on
                // the top row of the menu.
                rows.forEachIndexed { index, (label, value, action) ->
                    GlassFocusSurface(
                        onClick = action,
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(if (index == 0) Modifier.focusRequester(panelFocus) else Modifier)
                            .focusProperties {
                                // Keep focus inside the panel at both ends of the list
                                if (index == 0) up = FocusRequester.Cancel
                                // Cancel stops the D-pad from moving focus past the last row. The
                                // lists here hold two or three rows, so the first and last rows
                                // are always different.
                                if (index == rows.lastIndex) down = FocusRequester.Cancel
                            },
                        cornerRadius = 12.dp,
                        focusedScale = 1f,
                        highlighted = false,
                    ) {
                        ValueRowContent(label, value)()
                    }
                }
            }
        }
    }
}
