/*
 * Draws the on-screen player chrome for a remote-driven TV player, together with pure helpers that
 * format audio-track labels, chapters, clock times, remaining time, runtime and badges.
 * PlayerOverlay has two modes. With controls hidden it shows only the skip pills. With controls
 * shown it shows title and metadata, a clock with an end time, a bottom control row around the
 * scrub bar, an expandable second row and one frosted side panel. Input arrives through
 * PlayerOverlayState, and user actions leave through the callback parameters. Local state holds
 * the expanded flag, the open panel and the ticking clock. Remembered FocusRequesters, key
 * handlers and focusProperties route D-pad focus between these parts, and opening or closing a
 * panel is reported through onPanelOpenChange.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmarks
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.alvato.tv.data.Marker
import dev.alvato.tv.data.StreamTrack
import dev.alvato.tv.ui.FgAsyncImage
import dev.alvato.tv.ui.components.FrostedPanel
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.theme.Type
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Three colours that ScrubBar spreads as a horizontal gradient across the played part of the
 * track.
 */
val AuroraInk = listOf(Color(0xFF7AD7FF), Color(0xFFB388FF), Color(0xFFFF8AD4))

/**
 * A new formatter is built on each call, in the default time zone, so the result is local time in
 * 12-hour form, such as "1:05 PM".
 */
fun nowClock(millis: Long = System.currentTimeMillis()): String =
    SimpleDateFormat("h:mm a", Locale.US).format(Date(millis))

/**
 * Playback speed multipliers in ascending order, with 1.0 as normal speed.
 */
val PlayerSpeeds: List<Float> = listOf(0.75f, 1.0f, 1.25f, 1.5f, 2.0f)
/**
 * Sleep timer choices in minutes; sleepLabel renders the 0 entry as "Off".
 */
val SleepMinutes: List<Int> = listOf(0, 15, 30, 45, 60)

/** Track titles that only repeat codec/channel details and add nothing to the label. */
private val TECHNICAL_AUDIO_TITLE = Regex(
    "(?i)(dts|ac-?3|e-?ac-?3|truehd|atmos|aac|flac|pcm|kbps|kpbs|khz|\\d\\.\\d|\\dch|stereo|mono|surround|/)",
)

/**
 * Builds a label as base plus an optional extra title. Example: language "English", codec "eac3",
 * 6 channels, displayTitle "English" and title "Commentary" give "English (EAC3 5.1) ·
 * Commentary".
 */
fun audioTrackLabel(t: StreamTrack): String {
    // Fallback chain for the language part. A blank language is skipped, then the displayTitle
    // text before " (" is tried, so "English (AAC Stereo)" gives "English". Next come languageTag
    // and languageCode, each taken whenever it is non-null, and finally "Unknown".
    val language = t.language?.takeIf { it.isNotBlank() }
        ?: t.displayTitle?.substringBefore(" (")?.takeIf { it.isNotBlank() }
        ?: t.languageTag
        ?: t.languageCode
        ?: "Unknown"
    val codec = t.codec
    // Matching is on the lowercased codec. Known codecs get display names, and "dca" and "dts"
    // both map to "DTS". An empty codec gives no format part, and any other codec is uppercased,
    // so "alac" becomes "ALAC".
    val format = if (codec != null) {
        when (codec.lowercase()) {
            "dca-ma" -> "DTS-HD MA"
            "truehd" -> "TrueHD"
            "" -> null
            "aac" -> "AAC"
            "ac3" -> "AC3"
            "dca", "dts" -> "DTS"
            "mp3" -> "MP3"
            "eac3" -> "EAC3"
            "flac" -> "FLAC"
            "opus" -> "Opus"
            else -> codec.uppercase()
        }
    } else {
        null
    }
    // Channel counts map to common layout names, so 6 gives "5.1" and 8 gives "7.1". An unlisted
    // count such as 4 gives "4ch", and null or 0 leaves the channel part out.
    val channels = when (t.channels) {
        1 -> "Mono"
        2 -> "Stereo"
        3 -> "2.1"
        6 -> "5.1"
        7 -> "6.1"
        8 -> "7.1"
        null, 0 -> null
        else -> "${t.channels}ch"
    }
    // Joins whichever of format and channels exist with a space; both missing gives an empty
    // string, which the next steps treat as no detail.
    val detail = listOfNotNull(format, channels).joinToString(" ")
    // A displayTitle that already contains "(" is used verbatim as the base. Otherwise the base is
    // the language, with the detail in parentheses when there is any, such as "English (AC3
    // Stereo)".
    val displayTitle = t.displayTitle?.takeIf { it.contains("(") }
    val base = displayTitle ?: if (detail.isEmpty()) language else "$language ($detail)"
    // The trimmed title is appended only when it adds something. It must be non-empty, differ from
    // the language ignoring case, not already appear inside the base, and not match the technical
    // pattern. So "5.1 Surround" is dropped and "Commentary" is kept.
    val useful = t.title
        ?.trim()
        ?.takeIf { title ->
            title.isNotEmpty() &&
                !title.equals(language, ignoreCase = true) &&
                !base.contains(title, ignoreCase = true) &&
                !title.contains(TECHNICAL_AUDIO_TITLE)
        }
    return useful?.let { "$base · $it" } ?: base
}

/**
 * Blank or missing titles fall back to 1-based numbering, so index 0 gives "Chapter 1".
 */
fun chapterTitle(ch: Marker, index: Int): String =
    ch.title?.trim()?.takeIf { it.isNotEmpty() } ?: "Chapter ${index + 1}"

/**
 * Keeps only markers whose type is exactly "chapter", which is case-sensitive, unlike ScrubBar's
 * contains checks. The result is sorted by start time, which currentChapterIndex relies on.
 */
fun chaptersOf(markers: List<Marker>): List<Marker> =
    markers.filter { it.type == "chapter" }.sortedBy { it.startSec }

/** Last chapter that has started, allowing half a second of lead; 0 if none has. */
fun currentChapterIndex(chapters: List<Marker>, positionMs: Long): Int {
    // Uses indexOfLast on the sorted list. With chapters at 0 s, 60 s and 120 s and a position of
    // 59 600 ms, 60 000 <= 60 100 holds, so the result is 1. An empty list also yields 0, so
    // callers must check bounds before indexing.
    val index = chapters.indexOfLast { (it.startSec * 1000).toLong() <= positionMs + 500 }
    return if (index < 0) 0 else index
}

/**
 * Returns null when the duration is unknown. Otherwise the remaining time is divided by the speed,
 * with the speed floored at 0.25 so the division never uses zero or a tiny value. Example: at
 * 10:00, 30 of 90 minutes played at 1.5× leaves 60 / 1.5 = 40 minutes, giving 10:40.
 */
fun endsAtMs(nowMs: Long, positionMs: Long, durationMs: Long, speed: Float = 1f): Long? {
    if (durationMs <= 0L) return null
    // A position past the end counts as nothing remaining, so the end time equals now.
    val remaining = (durationMs - positionMs).coerceAtLeast(0L)
    val playbackSpeed = speed.coerceAtLeast(0.25f)
    return nowMs + (remaining / playbackSpeed).toLong()
}

fun formatRemaining(ms: Long): String {
    // Truncates to whole seconds and always shows hours after a leading minus, so 3 725 000 ms
    // gives "-1:02:05". Negative input is clamped and gives "-0:00:00".
    val totalSeconds = (ms / 1000).toInt().coerceAtLeast(0)
    return String.format(
        Locale.US,
        "-%d:%02d:%02d",
        totalSeconds / 3600,
        totalSeconds % 3600 / 60,
        totalSeconds % 60,
    )
}

/** Rounds to whole minutes; null when that leaves nothing to show. */
fun formatRuntime(ms: Long): String? {
    // Adding 30 s rounds to the nearest minute. Example: 5 430 000 ms (90.5 min) becomes 91
    // minutes, which prints "1 hour 31 minutes". Anything under 30 s rounds to 0 and returns null.
    val totalMinutes = ((ms + 30000) / 60000).toInt()
    if (totalMinutes <= 0) return null
    val hours = totalMinutes / 60
    val minutes = totalMinutes % 60
    val hourText = if (hours == 1) "1 hour" else "$hours hours"
    val minuteText = if (minutes == 1) "1 minute" else "$minutes minutes"
    // Parts that are zero are dropped, so exactly 120 minutes gives "2 hours" and 45 minutes gives
    // "45 minutes".
    return when {
        hours == 0 -> minuteText
        minutes == 0 -> hourText
        else -> "$hourText $minuteText"
    }
}

/**
 * Classifies by pixel height: 2160 gives "4K", 1080 and 720 give "HD", and 576 gives "SD". A null,
 * zero or negative height gives no badge.
 */
fun resolutionBadgeFor(height: Int?): String? =
    if (height != null && height > 0) {
        when {
            height >= 2000 -> "4K"
            height >= 700 -> "HD"
            else -> "SD"
        }
    } else {
        null
    }

fun sleepLabel(minutes: Int): String = if (minutes > 0) "$minutes min" else "Off"

/**
 * Whole speeds drop the decimal, so 2.0 gives "2×", while 1.25 keeps it and gives "1.25×".
 */
fun speedLabel(speed: Float): String {
    val whole = speed.toInt()
    return if (speed == whole.toFloat()) "$whole×" else "$speed×"
}

@Composable
private fun GlassBadge(text: String) {
    Box(
        modifier = Modifier
            .background(Color(0x33FFFFFF), RoundedCornerShape(5.dp))
            .border(1.dp, Color(0x55FFFFFF), RoundedCornerShape(5.dp))
            .padding(horizontal = 6.dp, vertical = 1.dp),
    ) {
        Text(
            text,
            style = Type.meta.copy(color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold),
        )
    }
}

@Composable
private fun SkipPill(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    keys: Modifier = Modifier,
) {
    FrostedPanel(modifier.height(44.dp), 999.dp, true) {
        GlassFocusSurface(
            onClick,
            keys.then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier),
            999.dp,
        ) {
            Text(
                label,
                modifier = Modifier.padding(horizontal = 22.dp, vertical = 10.dp),
                style = Type.meta.copy(color = Color.White, fontSize = 16.sp),
            )
        }
    }
}

@Composable
internal fun OptionPickerList(
    title: String,
    options: List<Pair<String, String>>,
    selected: String,
    focusRequester: FocusRequester,
    rowTag: String,
    details: List<String> = emptyList(),
    onSelect: (String) -> Unit,
) {
    // A `selected` value not among the options falls back to row 0 for focus; the check mark shows
    // only on an exact match.
    val selectedIndex = remember(options) {
        val index = options.indexOfFirst { it.first == selected }
        if (index < 0) 0 else index
    }
    Column(
        modifier = Modifier
            .padding(10.dp)
            .heightIn(max = 330.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            title,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            style = Type.meta.copy(color = Color(0xB3FFFFFF), fontSize = 14.sp),
        )
        // Destructures each pair into the value sent to onSelect and the label shown.
        options.forEachIndexed { index, (value, label) ->
            val isSelected = index == selectedIndex
            GlassFocusSurface(
                { onSelect(value) },
                Modifier
                    .fillMaxWidth()
                    .testTag(rowTag)
                    .then(if (isSelected) Modifier.focusRequester(focusRequester) else Modifier)
                    .focusProperties {
                        // Keep focus inside the list at both ends.
                        if (index == 0) up = FocusRequester.Cancel
                        if (index == options.lastIndex) down = FocusRequester.Cancel
                    },
                12.dp,
                focusedScale = 1f,
                glow = false,
            ) {
                // The check mark comes from an exact value match, independent of the row chosen
                // for focus. The helper's returned composable lambda is invoked right away.
                OptionPickerItemContent(value == selected, label, details, index)()
            }
        }
    }
}

@Composable
private fun OverlayIcon(
    icon: ImageVector,
    description: String,
    onClick: () -> Unit,
    focusRequester: FocusRequester? = null,
    active: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // Counts hasFocus as well as isFocused, so focus sitting on a descendant of the surface still
    // restyles the button.
    var focused by remember { mutableStateOf(false) }
    GlassFocusSurface(
        onClick,
        modifier
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { focused = it.hasFocus || it.isFocused },
        999.dp,
        focusedScale = 1.12f,
        glow = false,
    ) {
        // Focus takes priority over active, so an open panel's button still turns white when
        // focused.
        val background = when {
            focused -> Color.White
            active -> Color(0x40FFFFFF)
            else -> Color(0x26FFFFFF)
        }
        val borderColor = when {
            focused -> Color.White
            active -> Color(0x998FE3FF)
            else -> Color(0x33FFFFFF)
        }
        Box(
            modifier = Modifier
                .size(40.dp)
                .background(background, CircleShape)
                .border(1.dp, borderColor, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                icon,
                contentDescription = description,
                modifier = Modifier.size(22.dp),
                tint = if (focused) Color(0xFF101018) else Color.White,
            )
        }
    }
}

@Composable
fun PlayerOverlay(
    state: PlayerOverlayState,
    onPlayPause: () -> Unit = {},
    onStop: () -> Unit = {},
    onSeekBack: () -> Unit = {},
    onSeekForward: () -> Unit = {},
    onSeekBy: (Long) -> Unit = {},
    onNext: () -> Unit = {},
    onSkipIntro: () -> Unit = {},
    onSkipCredits: () -> Unit = {},
    onSpeedPanelOpen: () -> Unit = {},
    onSubtitle: (String) -> Unit = {},
    onSleepPanelOpen: () -> Unit = {},
    onQualityPanelOpen: () -> Unit = {},
    onAuxPrimaryAction: () -> Unit = {},
    onAuxSecondaryAction: () -> Unit = {},
    onAudio: (String) -> Unit = {},
    onQuality: (String) -> Unit = {},
    onSpeed: (Float) -> Unit = {},
    onSleep: (Int) -> Unit = {},
    onSeekTo: (Long) -> Unit = {},
    onAuxTertiaryAction: () -> Unit = {},
    onPanelOpenChange: (Boolean) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // A non-blank framePath paints a black backdrop and a full-screen still image (requested at
    // 1920×1080) beneath everything else.
    val showFrame = !state.framePath.isNullOrBlank()
    Box(
        modifier = modifier
            .fillMaxSize()
            .then(if (showFrame) Modifier.background(Color.Black) else Modifier),
    ) {
        if (showFrame) {
            FgAsyncImage(state.framePath, 1920, 1080, Modifier.fillMaxSize())
        }
        // Box is inline, so this return exits PlayerOverlay itself. All state remembered below it
        // leaves composition, so the open panel and expanded row reset while controls are hidden,
        // and the DisposableEffect below reports the panel as closed. These corner pills get no
        // focus requester.
        if (!state.showControls) {
            if (state.showSkipIntro) {
                SkipPill(
                    "Skip Intro",
                    onSkipIntro,
                    Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 32.dp, end = 40.dp),
                )
            }
            if (state.showSkipCredits) {
                SkipPill(
                    "Skip Credits",
                    onSkipCredits,
                    Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 40.dp, bottom = 48.dp),
                )
            }
            return
        }

        // Focus targets for each control. Together with the focusProperties below, they let left
        // and right hop over the scrub bar.
        val playFocus = remember { FocusRequester() }
        val scrubFocus = remember { FocusRequester() }
        val tracksFocus = remember { FocusRequester() }
        val settingsFocus = remember { FocusRequester() }
        val chaptersFocus = remember { FocusRequester() }
        val chapters = chaptersOf(state.markers)
        // Chapters are recomputed from the markers on each recomposition, and the chapters button
        // is suppressed for live streams.
        val hasChapters = chapters.isNotEmpty() && !state.live
        val moreFocus = remember { FocusRequester() }
        val panelFocus = remember { FocusRequester() }
        val skipFocus = remember { FocusRequester() }
        var expanded by remember { mutableStateOf(false) }
        // Kept as a MutableState object so PlayerOverlayPanelContent can switch or close the panel
        // itself through the same state read here.
        val panelState = remember { mutableStateOf(OverlayPanel.None) }
        var panel by panelState

        // Runs when the controls appear or the title changes. The scrub bar wins if focusScrub is
        // set, then the play button when no skip pill is shown, else the skip pill. runCatching
        // absorbs requestFocus failing on a requester that is not attached.
        LaunchedEffect(state.showControls, state.title) {
            if (state.showControls) {
                runCatching {
                    when {
                        state.focusScrub -> scrubFocus.requestFocus()
                        !state.showSkipIntro && !state.showSkipCredits -> playFocus.requestFocus()
                        else -> skipFocus.requestFocus()
                    }
                }
            }
        }
        // Each new positive token value opens the subtitle panel, but only if there are subtitle
        // options. Zero means no request, and repeating the same value does not reopen it, because
        // the effect is keyed on the value.
        LaunchedEffect(state.openSubsToken) {
            if (state.openSubsToken > 0 && state.subOptions.isNotEmpty()) {
                panel = OverlayPanel.Subs
            }
        }
        // Tells the host whether any panel is open on each change. The DisposableEffect below
        // reports false when this part leaves composition, for example when the controls hide with
        // a panel open.
        LaunchedEffect(panel) {
            onPanelOpenChange(panel != OverlayPanel.None)
        }
        DisposableEffect(Unit) {
            onDispose { onPanelOpenChange(false) }
        }
        // Moves focus into the panel content once it opens.
        LaunchedEffect(panel) {
            if (panel != OverlayPanel.None) {
                runCatching { panelFocus.requestFocus() }
            }
        }
        // Expanding the second row moves focus to its first button, the back-10 control.
        LaunchedEffect(expanded) {
            if (expanded) {
                runCatching { moreFocus.requestFocus() }
            }
        }

        // A non-null nowMsOverride pins the clock. Otherwise the loop sleeps to the next
        // wall-clock second, so a time ending in 250 ms waits 750 ms. The loop is cancelled when
        // the override changes or the controls leave composition.
        var nowMs by remember { mutableLongStateOf(state.nowMsOverride ?: System.currentTimeMillis()) }
        LaunchedEffect(state.nowMsOverride) {
            val override = state.nowMsOverride
            if (override != null) {
                nowMs = override
                return@LaunchedEffect
            }
            // Tick on each wall-clock second boundary.
            while (true) {
                nowMs = System.currentTimeMillis()
                delay(1000L - nowMs % 1000L)
            }
        }

        // Dark top scrim behind the title and clock, fading to transparent halfway down its 200dp.
        Box(
            Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .height(200.dp)
                .background(
                    Brush.verticalGradient(
                        0f to Color(0xB305040F),
                        0.5f to Color(0x5505040F),
                        1f to Color.Transparent,
                    ),
                ),
        )
        // Bottom scrim that grows from 170dp to 230dp to cover the expanded second row.
        Box(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(if (expanded) 230.dp else 170.dp)
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Transparent, Color(0x9905040F), Color(0xCC05040F)),
                    ),
                ),
        )

        // The 300dp end padding keeps a long title from running under the clock column.
        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 40.dp, top = 28.dp, end = 300.dp),
        ) {
            Text(
                state.title,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = Type.title.copy(fontSize = 26.sp, lineHeight = 32.sp),
            )
            if (state.isEpisode) {
                // Joins season/episode and a non-blank episode title with " · ", and the line is
                // skipped when both are missing.
                val episodeLine = listOfNotNull(
                    state.seasonEpisode,
                    state.episodeTitle?.takeIf { it.isNotBlank() },
                ).joinToString(" · ")
                if (episodeLine.isNotBlank()) {
                    Spacer(Modifier.height(2.dp))
                    Text(
                        episodeLine,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = Type.meta.copy(color = Color(0xE6FFFFFF), fontSize = 17.sp),
                    )
                }
            }
            // Prefers runtimeMs when it is positive, else the playback duration. A live stream
            // shows only the year, and otherwise the line reads like "2019 • 2 hours 8 minutes".
            val runtime = formatRuntime(state.runtimeMs.takeIf { it > 0L } ?: state.durationMs)
            val metaLine = listOfNotNull(
                state.year?.toString(),
                if (state.live) null else runtime,
            ).joinToString(" • ")
            // The subtitle appears only when there is neither a meta line nor a resolution badge.
            // HDR is drawn only inside the meta row, so it shows only alongside one of those.
            if (metaLine.isBlank() && state.resolutionBadge == null) {
                if (!state.subtitle.isNullOrBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        state.subtitle!!,
                        maxLines = 1,
                        style = Type.meta.copy(color = Color(0xD9FFFFFF), fontSize = 15.sp),
                    )
                }
            } else {
                Spacer(Modifier.height(4.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (metaLine.isNotBlank()) {
                        Text(metaLine, style = Type.meta.copy(color = Color(0xD9FFFFFF), fontSize = 15.sp))
                    }
                    val resolutionBadge = state.resolutionBadge
                    if (resolutionBadge != null) {
                        GlassBadge(resolutionBadge)
                    }
                    if (state.hdr) {
                        GlassBadge("HDR")
                    }
                }
            }
        }

        Column(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 28.dp, end = 40.dp),
            horizontalAlignment = Alignment.End,
        ) {
            // Clock on top; the "Ends at" line is omitted for live streams and whenever endsAtMs
            // returns null for an unknown duration.
            Text(nowClock(nowMs), style = Type.clock.copy(fontSize = 22.sp))
            val endsAt = if (state.live) {
                null
            } else {
                endsAtMs(nowMs, state.positionMs, state.durationMs, state.speed)
            }
            if (endsAt != null) {
                Text(
                    "Ends at " + nowClock(endsAt),
                    style = Type.meta.copy(color = Color(0xCCFFFFFF), fontSize = 14.sp),
                )
            }
        }

        // A live stream without a duration shows "Live". Any known duration shows a countdown,
        // live or not, and otherwise the time formatted for 0 ms is shown.
        val remainingMs = (state.durationMs - state.positionMs).coerceAtLeast(0L)
        val remaining = when {
            state.live && state.durationMs <= 0L -> "Live"
            state.durationMs > 0L -> formatRemaining(remainingMs)
            else -> formatPlayerTime(0L)
        }
        // Fraction of the duration played, clamped to 0..1 and 0 when the duration is unknown; it
        // drives the scrub fill, the knob and the thumbnail position.
        val progress = if (state.durationMs > 0L) {
            (state.positionMs.toFloat() / state.durationMs).coerceIn(0f, 1f)
        } else {
            0f
        }

        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(start = 40.dp, end = 40.dp, bottom = 10.dp),
        ) {
            // Skip pills sit above the bar while the controls are shown. skipFocus goes to Skip
            // Intro when both pills exist, else to Skip Credits, and Down from either pill returns
            // to the play button.
            if (state.showSkipIntro || state.showSkipCredits) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 12.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    val skipKeys = Modifier.onKeyEvent { e ->
                        if (e.type == KeyEventType.KeyDown && e.key == Key.DirectionDown) {
                            runCatching { playFocus.requestFocus() }
                            true
                        } else {
                            false
                        }
                    }
                    if (state.showSkipIntro) {
                        SkipPill("Skip Intro", onSkipIntro, focusRequester = skipFocus, keys = skipKeys)
                    }
                    if (state.showSkipIntro && state.showSkipCredits) {
                        Spacer(Modifier.width(10.dp))
                    }
                    if (state.showSkipCredits) {
                        SkipPill(
                            "Skip Credits",
                            onSkipCredits,
                            focusRequester = if (state.showSkipIntro) null else skipFocus,
                            keys = skipKeys,
                        )
                    }
                }
            }

            // A decoded bitmap is preferred over the image path, and nothing shows without a known
            // duration.
            val hasThumb = state.scrubThumbBitmap != null || !state.scrubThumbPath.isNullOrBlank()
            if (hasThumb && state.durationMs > 0L) {
                // The inner box fills the progress fraction of the width (floor 0.08), and the
                // 160dp thumbnail is aligned to that span's end, so at progress 0.5 its right edge
                // sits at mid-width of the padded area.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(100.dp)
                        .padding(horizontal = 110.dp),
                ) {
                    // Thumbnail follows the playhead.
                    Box(
                        Modifier
                            .align(Alignment.BottomStart)
                            .fillMaxWidth(progress.coerceAtLeast(0.08f))
                            .wrapContentWidth(Alignment.End),
                    ) {
                        Box(
                            Modifier
                                .width(160.dp)
                                .height(90.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .background(Color(0x88000000))
                                .border(1.dp, Color(0x55FFFFFF), RoundedCornerShape(10.dp)),
                        ) {
                            if (state.scrubThumbBitmap != null) {
                                Image(
                                    state.scrubThumbBitmap!!.asImageBitmap(),
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop,
                                )
                            } else {
                                FgAsyncImage(state.scrubThumbPath, 320, 180, Modifier.fillMaxSize())
                            }
                        }
                    }
                }
                Spacer(Modifier.height(6.dp))
            }

            // Shared by the row's buttons. Up goes to the scrub bar, and Down expands the second
            // row, whose effect then moves focus into it. Only key-down events are handled.
            val rowKeys = Modifier.onKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onKeyEvent false
                when (e.key) {
                    Key.DirectionUp -> {
                        runCatching { scrubFocus.requestFocus() }
                        true
                    }
                    Key.DirectionDown -> {
                        expanded = true
                        true
                    }
                    else -> false
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Pointing left at itself holds focus at the row start, and Right skips the scrub
                // bar to chapters or tracks.
                OverlayIcon(
                    if (state.playing) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    if (state.playing) "Pause" else "Play",
                    onPlayPause,
                    playFocus,
                    modifier = rowKeys.focusProperties {
                        // Left/right hop over the scrub bar between the row's buttons.
                        right = if (hasChapters) chaptersFocus else tracksFocus
                        left = playFocus
                    },
                )
                Spacer(Modifier.width(14.dp))
                Text(
                    formatPlayerTime(state.positionMs),
                    style = Type.meta.copy(color = Color.White, fontSize = 15.sp),
                )
                Spacer(Modifier.width(12.dp))
                // Down from the bar returns to play, while Up goes to the skip pill only when one
                // is shown. The weight gives the bar all width left in the row.
                ScrubBar(
                    state,
                    progress,
                    scrubFocus,
                    onSeekBy,
                    onPlayPause,
                    onDown = { runCatching { playFocus.requestFocus() } },
                    onUp = {
                        if (state.showSkipIntro || state.showSkipCredits) {
                            runCatching { skipFocus.requestFocus() }
                        }
                    },
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(12.dp))
                Text(remaining, style = Type.meta.copy(color = Color.White, fontSize = 15.sp))
                Spacer(Modifier.width(14.dp))
                // Toggles the chapters panel; shown only for non-live items that have chapters,
                // and Left jumps straight to play.
                if (hasChapters) {
                    OverlayIcon(
                        Icons.Filled.Bookmarks,
                        "Chapters",
                        {
                            panel = if (panel == OverlayPanel.Chapters) OverlayPanel.None else OverlayPanel.Chapters
                        },
                        chaptersFocus,
                        panel == OverlayPanel.Chapters,
                        rowKeys.focusProperties { left = playFocus },
                    )
                    Spacer(Modifier.width(8.dp))
                }
                // Left skips the scrub bar, to chapters when present, else to play.
                OverlayIcon(
                    Icons.Filled.Subtitles,
                    "Subtitles and audio",
                    {
                        panel = if (panel == OverlayPanel.Tracks) OverlayPanel.None else OverlayPanel.Tracks
                    },
                    tracksFocus,
                    panel == OverlayPanel.Tracks,
                    rowKeys.focusProperties { left = if (hasChapters) chaptersFocus else playFocus },
                )
                Spacer(Modifier.width(8.dp))
                // Pointing right at itself holds focus at the row end.
                OverlayIcon(
                    Icons.Filled.Settings,
                    "Playback settings",
                    {
                        panel = if (panel == OverlayPanel.Settings) OverlayPanel.None else OverlayPanel.Settings
                    },
                    settingsFocus,
                    panel == OverlayPanel.Settings,
                    rowKeys.focusProperties { right = settingsFocus },
                )
            }

            // Collapsed hint strip with a down arrow, shrunk to zero height once the second row is
            // open.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(if (expanded) 0.dp else 22.dp),
                contentAlignment = Alignment.Center,
            ) {
                if (!expanded) {
                    Icon(
                        Icons.Filled.KeyboardArrowDown,
                        contentDescription = "More controls",
                        modifier = Modifier.size(20.dp),
                        tint = Color(0x99FFFFFF),
                    )
                }
            }

            AnimatedVisibility(
                visible = expanded,
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut(),
            ) {
                // Up from any second-row button collapses the row and returns focus to play.
                val moreKeys = Modifier.onKeyEvent { e ->
                    if (e.type == KeyEventType.KeyDown && e.key == Key.DirectionUp) {
                        expanded = false
                        runCatching { playFocus.requestFocus() }
                        true
                    } else {
                        false
                    }
                }
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        Icons.Filled.KeyboardArrowUp,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = Color(0x66FFFFFF),
                    )
                    Row(
                        modifier = Modifier.padding(top = 2.dp, bottom = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // moreFocus on this button is the target of the expanded effect.
                        OverlayIcon(Icons.Filled.Replay10, "Back 10 seconds", onSeekBack, moreFocus, modifier = moreKeys)
                        OverlayIcon(Icons.Filled.Forward10, "Forward 10 seconds", onSeekForward, modifier = moreKeys)
                        if (state.showSkipCredits) {
                            // Skip to the end is offered only while the credits skip is available.
                            OverlayIcon(Icons.Filled.SkipNext, "Skip to the end", onNext, modifier = moreKeys)
                        }
                        // Stop is built directly on GlassFocusSurface, so unlike OverlayIcon it
                        // does not restyle on focus.
                        GlassFocusSurface(onStop, moreKeys, 999.dp, glow = false) {
                            Box(
                                Modifier
                                    .size(40.dp)
                                    .background(Color(0x26FFFFFF), CircleShape),
                                contentAlignment = Alignment.Center,
                            ) {
                                Icon(
                                    Icons.Filled.Stop,
                                    contentDescription = "Stop",
                                    modifier = Modifier.size(22.dp),
                                    tint = Color.White,
                                )
                            }
                        }
                    }
                }
            }
        }

        // Panels whose fromSettings flag is set return focus to the settings button, Chapters
        // returns to its own button, and the rest return to the tracks button.
        if (panel != OverlayPanel.None) {
            // Closing returns focus to the button that opened the panel.
            val close: () -> Unit = {
                val target = if (panel.fromSettings) {
                    settingsFocus
                } else if (panel == OverlayPanel.Chapters) {
                    chaptersFocus
                } else {
                    tracksFocus
                }
                panel = OverlayPanel.None
                runCatching { target.requestFocus() }
            }
            // Each panel kind gets a fixed width, with Audio widest at 560dp; any unlisted panel
            // gets 400dp.
            val panelWidth = when (panel) {
                OverlayPanel.Settings, OverlayPanel.Speed, OverlayPanel.Sleep -> 300.dp
                OverlayPanel.Quality -> 320.dp
                OverlayPanel.Chapters -> 440.dp
                OverlayPanel.Audio -> 560.dp
                else -> 400.dp
            }
            // The preview handler sees keys before the panel content does. Back and Escape are
            // consumed on both down and up but close only on KeyUp, so one press closes once. Left
            // and right are swallowed, so neither the content nor focus traversal moves sideways
            // out of the panel.
            FrostedPanel(
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 40.dp, bottom = 96.dp)
                    .width(panelWidth)
                    .onPreviewKeyEvent { e ->
                        when (e.key) {
                            Key.Back, Key.Escape -> {
                                if (e.type == KeyEventType.KeyUp) close()
                                true
                            }
                            Key.DirectionLeft, Key.DirectionRight -> true
                            else -> false
                        }
                    },
                20.dp,
                true,
            ) {
                // Receives panelState so it can switch or close the panel itself; its returned
                // composable lambda is invoked at once.
                PlayerOverlayPanelContent(
                    state, panelFocus, close, onSubtitle, onAudio, onQuality, onSpeed, onSleep, chapters, onSeekTo,
                    panelState, onAuxPrimaryAction, onAuxSecondaryAction, onAuxTertiaryAction,
                )()
            }
        }
    }
}

@Composable
private fun ScrubBar(
    state: PlayerOverlayState,
    progress: Float,
    focusRequester: FocusRequester,
    onSeekBy: (Long) -> Unit,
    onClick: () -> Unit,
    onDown: () -> Unit,
    onUp: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    var hot by remember { mutableStateOf(false) }
    GlassFocusSurface(
        onClick,
        modifier
            .focusRequester(focusRequester)
            .semantics { contentDescription = "Seek bar" }
            .onKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Held keys seek in bigger steps.
                val step = if (e.nativeKeyEvent.repeatCount > 0) 30000L else 10000L
                // Holding left or right seeks 30 s per repeat instead of 10 s. All four directions
                // are consumed, so default traversal never moves focus off the bar and the
                // caller's onUp and onDown decide where it goes.
                when (e.key) {
                    Key.DirectionLeft -> {
                        onSeekBy(-step)
                        true
                    }
                    Key.DirectionRight -> {
                        onSeekBy(step)
                        true
                    }
                    Key.DirectionDown -> {
                        onDown()
                        true
                    }
                    Key.DirectionUp -> {
                        onUp()
                        true
                    }
                    else -> false
                }
            },
        10.dp,
        { hot = it },
        focusedScale = 1f,
        glow = false,
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(24.dp)
                .padding(horizontal = 6.dp),
        ) {
            // The grey full-width track and the gradient fill share one height, which doubles from
            // 3dp to 6dp while hot.
            val trackHeight = if (hot) 6.dp else 3.dp
            Box(
                Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth()
                    .height(trackHeight)
                    .background(Color(0x4DFFFFFF), RoundedCornerShape(99.dp)),
            )
            Box(
                Modifier
                    .align(Alignment.CenterStart)
                    .fillMaxWidth(progress)
                    .height(trackHeight)
                    .background(Brush.horizontalGradient(AuroraInk), RoundedCornerShape(99.dp)),
            )
            if (state.durationMs > 0L) {
                for (marker in state.markers) {
                    // Converts the marker start to a fraction of the duration, so 300 s in a 3 000
                    // 000 ms item gives 0.1. Intro types are cyan, credit or outro types pink, and
                    // the rest white.
                    val at = (marker.startSec * 1000.0 / state.durationMs).toFloat().coerceIn(0f, 1f)
                    val color = when {
                        marker.type.contains("intro", ignoreCase = true) -> Color(0xFF7AD7FF)
                        marker.type.contains("credit", ignoreCase = true) ||
                            marker.type.contains("outro", ignoreCase = true) -> Color(0xFFFF8AD4)
                        else -> Color.White
                    }
                    // The 2dp tick is aligned to the end of a span filling that fraction, with a
                    // small floor so a marker at 0 s still has a span to align against.
                    Box(
                        Modifier
                            .align(Alignment.CenterStart)
                            .fillMaxWidth(at.coerceAtLeast(0.004f))
                            .wrapContentWidth(Alignment.End),
                    ) {
                        Box(
                            Modifier
                                .width(2.dp)
                                .height(if (hot) 14.dp else 9.dp)
                                .background(color, RoundedCornerShape(1.dp)),
                        )
                    }
                }
            }
            // The knob is placed like the markers, at the end of a span of progress width floored
            // at 0.01, and gains a blue ring while hot.
            Box(
                Modifier
                    .align(Alignment.CenterStart)
                    .fillMaxWidth(progress.coerceAtLeast(0.01f))
                    .wrapContentWidth(Alignment.End),
            ) {
                Box(
                    Modifier
                        .size(if (hot) 18.dp else 12.dp)
                        .background(Color.White, CircleShape)
                        .then(if (hot) Modifier.border(3.dp, Color(0x998FE3FF), CircleShape) else Modifier),
                )
            }
        }
    }
}
