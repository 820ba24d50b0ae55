/*
 * Renders the TV now-playing screen: a blurred artwork backdrop under aurora and smoke layers, the
 * vinyl sleeve with track text, a thin progress bar, a row of round transport buttons, and
 * optional side-panel or full-screen lyrics and an Up Next queue. NowPlayingScreen holds all the
 * UI state itself (queue open, lyrics open, following playback, ambient mode) and moves D-pad
 * focus between the play button, lyrics button, lyrics list and queue through remembered
 * FocusRequesters. Playback state comes in as parameters, and user actions go out through
 * callbacks. Back closes the queue first, then the lyrics, then leaves the screen. After an idle
 * delay during playback the controls fade out and AmbientArt fades in, and the next key press only
 * wakes the screen.
 */
package dev.alvato.tv.ui.screens

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Forward10
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material.icons.rounded.Lyrics
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.material.icons.rounded.RepeatOne
import androidx.compose.material.icons.rounded.Replay10
import androidx.compose.material.icons.rounded.Shuffle
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.music.Lyrics
import dev.alvato.tv.music.LyricsParser
import dev.alvato.tv.ui.FgCoverImage
import dev.alvato.tv.ui.LocalArt
import dev.alvato.tv.ui.NoArtCover
import dev.alvato.tv.ui.rememberArtBitmap
import dev.alvato.tv.ui.TvSafe
import dev.alvato.tv.ui.components.AuroraOverlay
import dev.alvato.tv.ui.components.FrostedPanel
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.components.SmokeLayer
import dev.alvato.tv.ui.components.VinylSleeve
import dev.alvato.tv.ui.components.rememberBlurredBackdrop
import dev.alvato.tv.ui.theme.FgGlass
import dev.alvato.tv.ui.theme.FgMut
import dev.alvato.tv.ui.theme.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Accent used for the play button disc, active round icons, the active-state icon tint and the
 * current row of the Up Next list.
 */
val AuroraActive = Color(0xFF8FE3FF)

/**
 * Text shadow for lyric text drawn over the busy backdrop: translucent black, shifted 2 px down,
 * with a 14 px blur radius.
 */
internal val LyricShadow = Shadow(Color(0x99000000), Offset(0f, 2f), 14f)

/**
 * Formats a playback position as H:MM:SS once it reaches an hour and as M:SS below that; for
 * example 3_725_000 ms gives 3725 s, which prints as "1:02:05", and 65_000 ms prints as "1:05".
 * Locale.US keeps the digits ASCII whatever the device locale.
 */
fun formatPlayerTime(ms: Long): String {
    // Division truncates toward zero and negatives clamp to 0, so -1500 ms becomes -1 s and then
    // 0, and prints as "0:00".
    val totalSeconds = (ms / 1000).toInt().coerceAtLeast(0)
    val hours = totalSeconds / 3600
    val minutes = totalSeconds % 3600 / 60
    val seconds = totalSeconds % 60
    return if (hours > 0) {
        String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format(Locale.US, "%d:%02d", minutes, seconds)
    }
}

/**
 * Shows either the fixed override text or a clock that updates each second; the clock text is
 * produced by nowClock.
 */
@Composable
fun LiveClock(override: String?, style: TextStyle) {
    // Seeded synchronously so the first frame already shows a time before the effect starts.
    var clock by remember { mutableStateOf(override ?: nowClock()) }
    // Keyed on override: setting an override stops the ticking loop, and clearing it back to null
    // restarts the loop.
    LaunchedEffect(override) {
        if (override != null) {
            clock = override
            return@LaunchedEffect
        }
        // Tick on every wall-clock second boundary.
        while (true) {
            clock = nowClock()
            // Sleeps only until the next whole second, so updates stay aligned; at 12:00:00.300
            // the delay is 1000 - 300 = 700 ms.
            delay(1000L - System.currentTimeMillis() % 1000L)
        }
    }
    Text(clock, style = style)
}

/** One lyric line; the current line is brighter, bolder and larger. */
@Composable
private fun LyricLine(
    text: String,
    state: LineState,
    modifier: Modifier = Modifier,
) {
    // The click action is empty, focusedScale is 1f and glow is off, so a focused line keeps its
    // size and draws no glow while the list scrolls.
    GlassFocusSurface({}, modifier.fillMaxWidth(), 10.dp, focusedScale = 1f, glow = false) {
        // Past lines are the dimmest (alpha 0x66, about 40%), upcoming lines are brighter (0xA6,
        // about 65%), and the current line is opaque white.
        val color = when (state) {
            LineState.Current -> Color.White
            LineState.Past -> Color(0x66FFFFFF)
            LineState.Future -> Color(0xA6FFFFFF)
        }
        // The current line also gets 23 sp bold text instead of 19 sp medium, and a 30 sp line
        // height instead of 25 sp.
        val current = state == LineState.Current
        Text(
            text,
            Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
            style = Type.body.copy(
                color = color,
                fontSize = if (current) 23.sp else 19.sp,
                fontWeight = if (current) FontWeight.Bold else FontWeight.Medium,
                lineHeight = if (state == LineState.Current) 30.sp else 25.sp,
            ),
        )
    }
}

/**
 * Side-panel lyrics beside the controls. It scrolls to the active synced line while resumeScroll
 * is true. It gives up focus to escapeFocus on Left/Right and reports Up/Down presses through
 * onUserHold so the caller can stop following.
 */
@Composable
private fun LyricsPanel(
    lyrics: Lyrics?,
    loading: Boolean,
    positionMs: Long,
    resumeScroll: Boolean,
    focus: FocusRequester,
    escapeFocus: FocusRequester,
    onUserHold: () -> Unit,
    modifier: Modifier = Modifier,
    upFocus: FocusRequester? = null,
) {
    // Blank synced lines are dropped before the active index is computed, so the index, the scroll
    // target and the rendered rows all count the same filtered list.
    val synced = (lyrics?.synced ?: emptyList()).filter { it.second.isNotBlank() }
    val plain = LyricsParser.plainLines(lyrics?.plain)
    // The code treats a negative index as having no active line; the scroll effect skips it.
    val active = LyricsParser.activeIndex(synced, positionMs)
    val listState = rememberLazyListState()
    // Keep the active line near the top while following playback.
    LaunchedEffect(active, resumeScroll, synced.size) {
        if (resumeScroll && active >= 0 && synced.isNotEmpty()) {
            // Puts two earlier lines above the active one: active 7 scrolls to item 5, and active
            // 1 clamps to item 0.
            listState.animateScrollToItem((active - 2).coerceAtLeast(0))
        }
    }
    // Left/Right leave the panel; Up/Down mean the user is scrolling by hand.
    val keys = Modifier.onPreviewKeyEvent { e ->
        if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
        val key = e.key
        // Consuming Left/Right keeps the default focus search from moving sideways inside the
        // panel; focus goes straight back to the escape target.
        if (key == Key.DirectionLeft || key == Key.DirectionRight) {
            // requestFocus throws when the requester is not attached to a node, so failures are
            // ignored.
            runCatching { escapeFocus.requestFocus() }
            true
        } else {
            if (key == Key.DirectionUp || key == Key.DirectionDown) {
                // Up/Down still return false, so the list handles the movement itself; this branch
                // only reports that the user took over scrolling.
                onUserHold()
            }
            false
        }
    }
    FrostedPanel(modifier, 26.dp, false) {
        // The panel content comes from LyricsPanelLambda, applied to this ColumnScope with the
        // filtered lines, the focus requesters, the key modifier, the list state and the active
        // index.
        Column { LyricsPanelLambda(lyrics, !loading, synced, plain, focus, escapeFocus, upFocus, keys, listState, active)(this) }
    }
}

/**
 * Title, artist and album stacked in a column; compact shrinks fonts and gaps for layouts where
 * lyrics or the queue take space.
 */
@Composable
private fun TrackText(
    title: String?,
    artist: String?,
    album: String?,
    compact: Boolean,
    modifier: Modifier = Modifier,
) {
    Column(modifier) {
        // A null title shows the "Nothing playing" placeholder, and it may wrap to two lines
        // before it is ellipsized.
        Text(
            title ?: "Nothing playing",
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = Type.title.copy(
                fontSize = if (compact) 30.sp else 44.sp,
                lineHeight = if (compact) 36.sp else 52.sp,
            ),
        )
        // Artist and album rows, spacers included, are skipped entirely when the value is null or
        // blank, so no gap is left behind.
        if (!artist.isNullOrBlank()) {
            Spacer(Modifier.height(if (compact) 6.dp else 10.dp))
            Text(
                artist,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = Type.section.copy(color = Color(0xE6FFFFFF), fontSize = if (compact) 20.sp else 24.sp),
            )
        }
        if (!album.isNullOrBlank()) {
            Spacer(Modifier.height(4.dp))
            Text(
                album,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = Type.body.copy(color = FgMut, fontSize = if (compact) 16.sp else 18.sp),
            )
        }
    }
}

/**
 * Up Next list of the queue with the current track highlighted. Selecting a row calls onJump with
 * its index. Up on the first row and the key handler from CloseOnBackKey both route to onClose.
 */
@Composable
private fun UpNextPanel(
    queue: List<PlexItem>,
    index: Int,
    focus: FocusRequester,
    onJump: (Int) -> Unit,
    onClose: () -> Unit,
) {
    // Starts scrolled one row above the current track so the previous track is visible; index 0 or
    // -1 clamps to the top.
    val listState = rememberLazyListState((index - 1).coerceAtLeast(0))
    // Keyed on Unit, so it runs once when the panel enters composition and works with the
    // requester that is attached to the current row.
    LaunchedEffect(Unit) {
        focusUpNextItems(focus)
    }
    // When every track belongs to the same show, the show title is not repeated per row.
    val oneShow = queue.mapNotNull { it.showTitle }.distinct().size <= 1

    Column(
        Modifier
            .padding(top = 14.dp)
            .fillMaxWidth()
            .height(214.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(Color(0x5C0C0B20))
            .background(Brush.verticalGradient(listOf(Color(0x24FFFFFF), Color(0x0AFFFFFF))))
            .border(1.dp, Color(0x33FFFFFF), RoundedCornerShape(22.dp))
            .semantics { contentDescription = "Up Next" }
            .padding(horizontal = 14.dp, vertical = 10.dp),
    ) {
        Row(Modifier.padding(start = 6.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Up Next",
                style = Type.meta.copy(
                    color = Color(0xE6FFFFFF),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.6.sp,
                ),
            )
            Spacer(Modifier.width(10.dp))
            // Counts every entry in the queue, including tracks already played.
            Text("${queue.size} tracks", style = Type.meta.copy(color = Color(0x99FFFFFF), fontSize = 13.sp))
        }
        LazyColumn(Modifier.fillMaxWidth().weight(1f), state = listState) {
            // The key joins position and id so the same item queued twice still gets distinct
            // keys.
            itemsIndexed(queue, key = { i, item -> "$i-${item.id}" }) { i, item ->
                val current = i == index
                // Only the current row carries the focus requester; when index is -1 or past the
                // end, no row carries it.
                GlassFocusSurface(
                    { onJump(i) },
                    Modifier
                        .fillMaxWidth()
                        .then(if (current) Modifier.focusRequester(focus) else Modifier)
                        .semantics(properties = PlayingLabelSemantics(i, index, item))
                        .onKeyEvent(CloseOnBackKey(i, onClose))
                        .onPreviewKeyEvent { e ->
                            if (i == 0 && e.type == KeyEventType.KeyDown && e.key == Key.DirectionUp) {
                                // Up on the first row consumes the key and closes the panel
                                // instead of moving focus out of the list.
                                onClose()
                                true
                            } else {
                                false
                            }
                        },
                    10.dp,
                ) {
                    Row(
                        Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Row numbers are 1-based for display, while onJump receives the 0-based
                        // index.
                        Text(
                            "${i + 1}",
                            Modifier.width(28.dp),
                            style = Type.meta.copy(color = if (current) AuroraActive else FgMut),
                        )
                        Column(Modifier.weight(1f)) {
                            Text(
                                item.title ?: "",
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = Type.body.copy(color = if (current) AuroraActive else Color.White),
                            )
                            // The show title line appears only when the queue mixes several shows.
                            if (!oneShow) {
                                item.showTitle?.let {
                                    Text(
                                        it,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1,
                                        style = Type.meta.copy(color = FgMut),
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Square cover art with rounded corners and a thin border; it loads a 600×600 image and falls back
 * to a generated cover seeded by title, or by artist when the title is null.
 */
@Composable
private fun AlbumArt(url: String?, title: String?, artist: String?, size: Dp) {
    Box(
        Modifier
            .size(size)
            .clip(RoundedCornerShape(22.dp))
            .background(FgGlass)
            .border(1.dp, Color(0x40FFFFFF), RoundedCornerShape(22.dp)),
        contentAlignment = Alignment.Center,
    ) {
        FgCoverImage(listOf(url), 600, 600, Modifier.fillMaxSize()) {
            NoArtCover(title ?: artist, Modifier.fillMaxSize())
        }
    }
}

/** Ambient-mode artwork: the vinyl sleeve with the title underneath, faded in after idling. */
@Composable
private fun AmbientArt(
    sleeveLabel: String?,
    visible: Boolean,
    thumb: String?,
    fallbackThumb: String?,
    title: String?,
    subtitle: String?,
    playing: Boolean,
    auroraPaused: Boolean,
) {
    // Fades in slowly (900 ms) when ambient mode starts and out quickly (240 ms) when a key wakes
    // the screen.
    val ambientAlpha by animateFloatAsState(
        if (visible) 1f else 0f,
        tween(if (visible) 900 else 240),
        label = "ambientAlpha",
    )
    // The sleeve grows from 300 dp to 380 dp while it fades in, and shrinks back just as fast on
    // exit.
    val side by animateDpAsState(
        if (visible) 380.dp else 300.dp,
        tween(if (visible) 1100 else 240),
        label = "ambientSide",
    )
    // Once the fade-out is nearly complete, nothing is composed, so the hidden sleeve stops
    // animating; during the fade itself it still draws.
    if (ambientAlpha <= 0.01f) return
    Box(
        Modifier
            .fillMaxSize()
            .graphicsLayer { alpha = ambientAlpha },
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The sleeve slides out and animates only while playing, and it stays still when the
            // aurora is paused.
            VinylSleeve(
                listOfNotNull(thumb, fallbackThumb),
                side,
                peekOut = playing,
                animate = playing && !auroraPaused,
                noArtSeed = sleeveLabel ?: title,
            )
            Spacer(Modifier.height(22.dp))
            Text(
                title ?: "",
                Modifier.widthIn(max = 720.dp),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = Type.title.copy(fontSize = 30.sp, textAlign = TextAlign.Center, lineHeight = 36.sp),
            )
            // The subtitle line is left out when it is null or blank.
            if (!subtitle.isNullOrBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(
                    subtitle,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = Type.section.copy(color = Color(0xCCFFFFFF), fontSize = 20.sp),
                )
            }
        }
    }
}

/**
 * Compact pill-shaped now-playing control: a focusable area with art and text that calls onOpen,
 * and a round play/pause button that calls onToggle.
 */
@Composable
fun MiniNowPlayingPill(
    title: String,
    subtitle: String?,
    thumb: String?,
    playing: Boolean,
    onOpen: () -> Unit,
    onToggle: () -> Unit,
    fallbackThumb: String? = null,
    sleeveLabel: String? = null,
    onUp: () -> Unit = {},
    focus: FocusRequester? = null,
    upFocus: FocusRequester? = null,
    modifier: Modifier = Modifier,
) {
    // The 999 dp radius gives a full pill shape at any height, and the background is a nearly
    // opaque dark tint.
    FrostedPanel(
        modifier
            .clip(RoundedCornerShape(999.dp))
            .background(Color(0xF00C0B20)),
        999.dp,
        true,
    ) {
        Row(
            Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The requester and the up-override are attached only when the caller supplies them;
            // otherwise default focus search applies.
            GlassFocusSurface(
                onOpen,
                (if (focus != null) Modifier.focusRequester(focus) else Modifier)
                    .focusProperties { if (upFocus != null) up = upFocus },
                999.dp,
            ) {
                Row(Modifier.padding(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Falls back to fallbackThumb when thumb is null, and seeds the no-art cover
                    // with sleeveLabel before the title.
                    AlbumArt(thumb ?: fallbackThumb, sleeveLabel ?: title, subtitle, 44.dp)
                    Spacer(Modifier.width(10.dp))
                    Column(Modifier.widthIn(max = 320.dp)) {
                        Text(title, overflow = TextOverflow.Ellipsis, maxLines = 1, style = Type.card)
                        if (!subtitle.isNullOrBlank()) {
                            Text(
                                subtitle,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = Type.cardEp.copy(color = FgMut),
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.width(8.dp))
            // The toggle is tinted active while playing, so its look matches the pause icon it
            // shows.
            NpRoundIcon(
                if (playing) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                if (playing) "Pause" else "Play",
                onToggle,
                44.dp,
                playing,
                Modifier.onPreviewKeyEvent { e ->
                    if (e.type == KeyEventType.KeyDown && e.key == Key.DirectionUp) {
                        // onUp is notified, but the key is not consumed, so normal Up focus
                        // movement still happens after it.
                        onUp()
                    }
                    false
                },
            )
        }
    }
}

/**
 * Full now-playing screen. All visible state is local and remembered. Parameters carry playback
 * state and one-shot requests (requestPlayFocus, openLyrics, ended), and every transport action is
 * a callback, so this composable never changes playback itself.
 */
@Composable
fun NowPlayingScreen(
    title: String?,
    artist: String?,
    album: String?,
    thumb: String?,
    playing: Boolean,
    positionMs: Long,
    durationMs: Long,
    shuffle: Boolean,
    repeat: Int,
    onPrev: () -> Unit,
    onToggle: () -> Unit,
    onNext: () -> Unit,
    onStop: () -> Unit,
    onSeekBack: () -> Unit,
    onSeekForward: () -> Unit,
    onShuffle: () -> Unit,
    onRepeat: () -> Unit,
    onLeave: () -> Unit,
    lyrics: Lyrics? = null,
    lyricsLoading: Boolean = false,
    requestPlayFocus: Boolean = false,
    onPlayFocused: () -> Unit = {},
    clockOverride: String? = null,
    auroraPaused: Boolean = false,
    fallbackThumb: String? = null,
    lyricsFullScreen: Boolean = false,
    idleMs: Long = 8000L,
    sleeveLabel: String? = null,
    queue: List<PlexItem> = emptyList(),
    queueIndex: Int = -1,
    onQueueJump: (Int) -> Unit = {},
    openLyrics: Boolean = false,
    ended: Boolean = false,
) {
    val playFocus = remember { FocusRequester() }
    var showQueue by remember { mutableStateOf(false) }
    val queueFocus = remember { FocusRequester() }
    val lyricsButtonFocus = remember { FocusRequester() }
    val stopFocus = remember { FocusRequester() }
    val lyricsFocus = remember { FocusRequester() }
    // The MutableState holders are kept as objects, not only delegates, so the effect helpers
    // below can read and write the current values from inside their coroutines.
    val showLyricsState = remember { mutableStateOf(false) }
    var showLyrics by showLyricsState
    val followLyricsState = remember { mutableStateOf(true) }
    var followLyrics by followLyricsState
    val restoreLyricsFocusState = remember { mutableStateOf(false) }
    var restoreLyricsFocus by restoreLyricsFocusState

    // Back closes the queue, then the lyrics, and only then leaves the screen.
    BackHandler(true) {
        if (showQueue) {
            showQueue = false
            // The queue rows are about to leave composition, so focus goes to play before the
            // focused row disappears.
            runCatching { playFocus.requestFocus() }
        } else if (showLyrics) {
            showLyrics = false
            // Closing lyrics re-enables following for next time and sets the restore flag before
            // focus returns to the lyrics button.
            followLyrics = true
            restoreLyricsFocus = true
            runCatching { lyricsButtonFocus.requestFocus() }
        } else {
            onLeave()
        }
    }

    // Restarts whenever lyrics open or close, with the same state holders and requesters the Back
    // handler uses.
    LaunchedEffect(showLyrics) {
        refocusLyricsLoop(lyricsFullScreen, showLyricsState, restoreLyricsFocusState, lyricsButtonFocus, lyricsFocus)
    }

    // A track that ends with the lyrics open closes them and focuses play.
    LaunchedEffect(ended) {
        resumeLyricsAfterEndLoop(ended, showLyricsState, followLyricsState, restoreLyricsFocusState, playFocus)
    }

    // Acts only when the request is set and lyrics are closed; restoreLyricsFocus is cleared
    // because this open did not come from the lyrics button.
    LaunchedEffect(openLyrics) {
        if (openLyrics && !showLyrics) {
            showLyrics = true
            followLyrics = true
            restoreLyricsFocus = false
        }
    }

    // ambient hides the controls; inputTick counts key presses to restart the idle timer;
    // swallowUp marks the key-up that belongs to a waking press.
    var ambient by remember { mutableStateOf(false) }
    var inputTick by remember { mutableStateOf(0) }
    var swallowUp by remember { mutableStateOf(false) }

    // Fall into ambient mode after idling while music plays.
    LaunchedEffect(playing, showLyrics, showQueue, inputTick, idleMs, auroraPaused) {
        // Any open panel, a pause or a paused aurora cancels ambient mode at once and starts no
        // timer.
        if (!playing || showLyrics || showQueue || auroraPaused) {
            ambient = false
            return@LaunchedEffect
        }
        // A zero or negative idle time turns ambient mode off entirely.
        if (idleMs <= 0L) {
            ambient = false
            return@LaunchedEffect
        }
        // inputTick is a key, so each key press cancels this delay and starts a new one; with the
        // default 8000 ms, ambient starts 8 s after the last key press.
        delay(idleMs)
        ambient = true
    }

    val screenHasFocusState = remember { mutableStateOf(false) }
    var screenHasFocus by screenHasFocusState
    // Initial focus goes to play unless focus already sits somewhere inside the screen.
    LaunchedEffect(Unit) {
        if (!screenHasFocus) runCatching { playFocus.requestFocus() }
    }

    // The play button may not be attached yet; retry a few times.
    LaunchedEffect(requestPlayFocus, title) {
        if (!requestPlayFocus) return@LaunchedEffect
        // Eight tries 60 ms apart allow about 480 ms for the button to attach; success reports
        // back through onPlayFocused, and if every try fails the request is dropped without
        // notice.
        for (attempt in 0 until 8) {
            delay(60L)
            if (runCatching { playFocus.requestFocus() }.isSuccess) {
                onPlayFocused()
                return@LaunchedEffect
            }
        }
    }

    LaunchedEffect(title, lyricsLoading, lyrics) {
        // Re-focus the active lyric line when the track or its lyrics change and nothing holds focus.
        focusActiveLyricLineLoop(showLyricsState, ended, screenHasFocusState, lyricsFocus)
    }

    // Prefers an already decoded bitmap; when there is none, the art model is used only if it is a
    // String URL, otherwise backdropUrl stays null.
    val artBitmap = rememberArtBitmap(thumb, 600, 600)
    val backdropUrl = if (artBitmap == null) LocalArt.current.model(thumb, 600, 600) as? String else null
    val backdrop = rememberBlurredBackdrop(backdropUrl, artBitmap)
    // Controls fade out over 700 ms when ambient starts and come back in 260 ms.
    val controlsAlpha by animateFloatAsState(
        if (ambient) 0f else 1f,
        tween(if (ambient) 700 else 260),
        label = "npControls",
    )

    Box(
        Modifier
            .fillMaxSize()
            .background(Color(0xFF07061A))
            .onFocusChanged { screenHasFocus = it.hasFocus }
            .onPreviewKeyEvent { e ->
                if (ambient && e.type == KeyEventType.KeyDown) {
                    // The first press only wakes the screen; its key-up is swallowed as well.
                    ambient = false
                    // The matching key-up must be eaten too, otherwise it could reach a control
                    // that is now visible again.
                    swallowUp = true
                    inputTick += 1
                    true
                } else if (swallowUp && e.type == KeyEventType.KeyUp) {
                    swallowUp = false
                    true
                } else if (!ambient) {
                    if (e.type == KeyEventType.KeyDown) {
                        // Only key-downs count as input, so holding a key does not restart the
                        // timer twice per press.
                        inputTick += 1
                    }
                    false
                } else {
                    // Other events while ambient, such as a stray key-up, are consumed so nothing
                    // reacts while the controls are hidden.
                    true
                }
            }
            .semantics { contentDescription = if (ambient) "Now Playing ambient" else "Now Playing" },
    ) {
        // Backdrop at 85% opacity under a scrim that darkens toward the bottom, so the controls
        // and text stay readable.
        if (backdrop != null) {
            Image(
                backdrop.asImageBitmap(),
                null,
                Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                alpha = 0.85f,
            )
        }
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(listOf(Color(0x6607061A), Color(0x8C07061A), Color(0xD907061A))),
                ),
        )
        SmokeLayer(if (auroraPaused) true else null, Modifier.fillMaxSize())
        AuroraOverlay(auroraPaused, 0.55f, Modifier.fillMaxSize())
        val horizontal = TvSafe.horizontal()
        // Full-screen lyrics replace the whole layout, ambient art included; ambient is forced off
        // while lyrics are open anyway.
        if (showLyrics && lyricsFullScreen) {
            FullScreenLyrics(
                lyrics,
                lyricsLoading,
                positionMs,
                backdrop,
                thumb,
                fallbackThumb,
                title,
                artist,
                lyricsFocus,
                clockOverride,
                auroraPaused,
                sleeveLabel,
            )
        } else {
            AmbientArt(sleeveLabel, ambient, thumb, fallbackThumb, title, artist, playing, auroraPaused)
            // graphicsLayer alpha changes only drawing, so the faded controls stay composed and
            // keep their focus; the key handler above stops keys from reaching them while ambient.
            Column(
                Modifier
                    .fillMaxSize()
                    .graphicsLayer { alpha = controlsAlpha }
                    .padding(horizontal, 22.dp, horizontal, 26.dp),
            ) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Rounded.GraphicEq, null, Modifier.size(18.dp), tint = Color(0xCCFFFFFF))
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "Now Playing",
                        style = Type.meta.copy(color = Color(0xCCFFFFFF), fontSize = 16.sp, letterSpacing = 1.sp),
                    )
                    Spacer(Modifier.weight(1f))
                    LiveClock(clockOverride, Type.clock.copy(fontSize = 20.sp))
                }
                Spacer(Modifier.height(14.dp))
                Row(Modifier.fillMaxWidth().weight(1f), verticalAlignment = Alignment.CenterVertically) {
                    // Lyrics take precedence: 170 dp with lyrics, 118 dp with the queue, 300 dp
                    // otherwise, animated over 260 ms.
                    val artSide by animateDpAsState(
                        if (showLyrics) 170.dp else if (showQueue) 118.dp else 300.dp,
                        tween(260),
                        label = "art",
                    )
                    Column(
                        Modifier.weight(1f).fillMaxHeight(),
                        verticalArrangement = Arrangement.Center,
                    ) {
                        // The two branches differ only in spacing and compactness: with lyrics the
                        // text is always compact, without them it is compact only while the queue
                        // is open.
                        if (showLyrics) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                VinylSleeve(
                                    listOfNotNull(thumb, fallbackThumb),
                                    artSide,
                                    peekOut = playing,
                                    animate = playing && !auroraPaused,
                                    noArtSeed = sleeveLabel ?: title,
                                )
                                Spacer(Modifier.width(10.dp))
                                TrackText(title, artist, album, true, Modifier.weight(1f))
                            }
                        } else {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                VinylSleeve(
                                    listOfNotNull(thumb, fallbackThumb),
                                    artSide,
                                    peekOut = playing,
                                    animate = playing && !auroraPaused,
                                    noArtSeed = sleeveLabel ?: title,
                                )
                                Spacer(Modifier.width(16.dp))
                                TrackText(title, artist, album, showQueue, Modifier.weight(1f))
                            }
                        }
                        Spacer(Modifier.height(if (showLyrics) 22.dp else if (showQueue) 14.dp else 28.dp))
                        ThinProgress(positionMs, durationMs)
                        Spacer(Modifier.height(if (showQueue) 10.dp else 18.dp))
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .onPreviewKeyEvent { e ->
                                    // Down from the controls opens the queue, then moves into it.
                                    if (e.key == Key.DirectionDown && !showLyrics && queue.isNotEmpty()) {
                                        if (e.type == KeyEventType.KeyDown) {
                                            if (!showQueue) {
                                                showQueue = true
                                            } else {
                                                runCatching { queueFocus.requestFocus() }
                                            }
                                        }
                                        // Both the key-down and the key-up are consumed so neither
                                        // one moves focus by the default search.
                                        true
                                    } else {
                                        false
                                    }
                                },
                            horizontalArrangement = Arrangement.spacedBy(if (showLyrics) 6.dp else 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Buttons shrink by a few dp while lyrics are open so the row still
                            // fits beside the 560 dp lyrics panel.
                            val small = if (showLyrics) 40.dp else 44.dp
                            val large = if (showLyrics) 46.dp else 52.dp
                            NpRoundIcon(
                                Icons.Rounded.Shuffle,
                                if (shuffle) "Shuffle on" else "Shuffle off",
                                onShuffle,
                                small,
                                shuffle,
                            )
                            NpRoundIcon(Icons.Rounded.SkipPrevious, "Previous", onPrev, large)
                            NpRoundIcon(Icons.Rounded.Replay10, "Back 10 seconds", onSeekBack, large)
                            // The play button is the main focus target: Back, queue close, track
                            // end and the initial focus all return here through playFocus.
                            GlassFocusSurface(
                                onToggle,
                                Modifier.focusRequester(playFocus),
                                999.dp,
                                focusedScale = 1.08f,
                                glow = false,
                            ) {
                                // The icon is half the disc size: 28 dp on a 56 dp disc with
                                // lyrics, 32 dp on 64 dp without.
                                val side = if (showLyrics) 56.dp else 64.dp
                                Box(
                                    Modifier.size(side).background(AuroraActive, CircleShape),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Icon(
                                        if (playing) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                                        if (playing) "Pause" else "Play",
                                        Modifier.size(side * 0.5f),
                                        tint = Color.Black,
                                    )
                                }
                            }
                            NpRoundIcon(Icons.Rounded.Forward10, "Forward 10 seconds", onSeekForward, large)
                            NpRoundIcon(Icons.Rounded.SkipNext, "Next", onNext, large)
                            // Only mode 1 shows the repeat-one icon, and any non-zero mode tints
                            // the button active.
                            NpRoundIcon(
                                if (repeat == 1) Icons.Rounded.RepeatOne else Icons.Rounded.Repeat,
                                repeatLabel(repeat),
                                onRepeat,
                                small,
                                repeat != 0,
                            )
                            Box(Modifier.width(1.dp).height(28.dp).background(Color(0x33FFFFFF)))
                            NpRoundIcon(
                                Icons.Rounded.Lyrics,
                                "Show lyrics",
                                {
                                    // Closing through the button resets following, as Back does;
                                    // opening leaves the follow flag as it is.
                                    showLyrics = !showLyrics
                                    if (!showLyrics) {
                                        followLyrics = true
                                    }
                                },
                                small,
                                showLyrics,
                                Modifier
                                    .focusRequester(lyricsButtonFocus)
                                    .onFocusChanged { if (it.isFocused) followLyrics = true },
                            )
                            // While the side panel is visible, Right from Stop goes straight into
                            // the lyrics list.
                            NpRoundIcon(
                                Icons.Rounded.Stop,
                                "Stop",
                                onStop,
                                small,
                                modifier = Modifier
                                    .focusRequester(stopFocus)
                                    .focusProperties { if (showLyrics) right = lyricsFocus },
                            )
                        }
                    }
                    // Shown only for side-panel lyrics; it slides in from half its own width and
                    // slides out faster than it enters.
                    AnimatedVisibility(
                        visible = showLyrics && !lyricsFullScreen,
                        enter = slideInHorizontally(tween(260)) { it / 2 } + fadeIn(tween(220)),
                        exit = slideOutHorizontally(tween(200)) { it / 2 } + fadeOut(tween(160)),
                    ) {
                        // Scrolling the side panel by hand stops following until the lyrics button
                        // is focused again or lyrics close. Down from the placeholder goes to play.
                        LyricsPanel(
                            lyrics,
                            lyricsLoading,
                            positionMs,
                            followLyrics,
                            lyricsFocus,
                            lyricsButtonFocus,
                            { followLyrics = false },
                            Modifier.fillMaxHeight().width(560.dp),
                            playFocus,
                        )
                    }
                }
                // The queue drops away whenever lyrics open, even if showQueue is still true, and
                // comes back when they close.
                AnimatedVisibility(
                    visible = showQueue && !showLyrics,
                    enter = expandVertically(tween(260), expandFrom = Alignment.Top) + fadeIn(tween(220)),
                    exit = shrinkVertically(tween(200)) + fadeOut(tween(160)),
                ) {
                    // Closing from inside the panel also hands focus back to play so focus is not
                    // left on a row that is about to vanish.
                    UpNextPanel(queue, queueIndex, queueFocus, onQueueJump) {
                        showQueue = false
                        runCatching { playFocus.requestFocus() }
                    }
                }
            }
        }
    }
}

// ── Full-screen synced lyrics over the blurred artwork backdrop ──

@Composable
private fun FullScreenLyrics(
    lyrics: Lyrics?,
    loading: Boolean,
    positionMs: Long,
    backdrop: Bitmap?,
    thumb: String?,
    fallbackThumb: String?,
    title: String?,
    artist: String?,
    focus: FocusRequester,
    clockOverride: String?,
    auroraPaused: Boolean = false,
    sleeveLabel: String? = null,
) {
    // Filtered the same way as the side panel, so the active index matches the rendered synced
    // rows.
    val synced = (lyrics?.synced ?: emptyList()).filter { it.second.isNotBlank() }
    val plain = LyricsParser.plainLines(lyrics?.plain)
    val active = LyricsParser.activeIndex(synced, positionMs)
    val listState = rememberLazyListState()
    // Time of the last manual scroll in epoch ms; starting at 0 means following is active from the
    // first line.
    var holdAt by remember { mutableStateOf(0L) }
    val scope = rememberCoroutineScope()
    Box(Modifier.fillMaxSize().semantics { contentDescription = "Lyrics full screen" }) {
        // The backdrop is drawn at full opacity here, then darkened by a scrim and a faint radial
        // tint.
        if (backdrop != null) {
            Image(backdrop.asImageBitmap(), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        Box(Modifier.fillMaxSize().background(Color(0x9E07061A)))
        Box(
            Modifier
                .fillMaxSize()
                .background(Brush.radialGradient(listOf(Color(0x267A5CFF), Color.Transparent), radius = 1400f)),
        )
        AuroraOverlay(auroraPaused, 0.25f, Modifier.fillMaxSize())
        val horizontal = TvSafe.horizontal()
        Row(
            Modifier.fillMaxWidth().padding(start = horizontal, top = 22.dp, end = horizontal),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A small 52 dp cover loaded at 120×120, trying thumb and then the fallback before the
            // generated cover.
            Box(Modifier.size(52.dp).clip(RoundedCornerShape(10.dp)).background(FgGlass)) {
                FgCoverImage(listOf(thumb, fallbackThumb), 120, 120, Modifier.fillMaxSize()) {
                    NoArtCover(sleeveLabel ?: title, Modifier.fillMaxSize())
                }
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.widthIn(max = 520.dp)) {
                Text(
                    title ?: "",
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = Type.card.copy(fontSize = 18.sp),
                )
                if (!artist.isNullOrBlank()) {
                    Text(
                        artist,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = Type.cardEp.copy(color = Color(0xCCFFFFFF), fontSize = 15.sp),
                    )
                }
            }
            Spacer(Modifier.weight(1f))
            LiveClock(clockOverride, Type.clock.copy(fontSize = 20.sp))
        }
        BoxWithConstraints(Modifier.fillMaxSize().padding(horizontal, 90.dp, horizontal, 40.dp)) {
            // Follow playback unless the user scrolled by hand a moment ago.
            LaunchedEffect(active) {
                // Following stays paused for 4 s after a manual press; because the effect runs
                // only when active changes, scrolling resumes at the first line change after that
                // window, not the moment the window ends.
                if (active >= 0 && System.currentTimeMillis() - holdAt > 4000L) {
                    // Same offset as the side panel: active 10 scrolls to item 8.
                    listState.animateScrollToItem((active - 2).coerceAtLeast(0))
                }
            }
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .fillMaxSize()
                    .focusRequester(focus)
                    .focusable()
                    .onPreviewKeyEvent { e ->
                        if (e.type == KeyEventType.KeyDown && (e.key == Key.DirectionUp || e.key == Key.DirectionDown)) {
                            // Records the press time first, so the follow effect sees the hold
                            // even if a line change arrives during the scroll.
                            holdAt = System.currentTimeMillis()
                            val step = if (e.key == Key.DirectionUp) -1 else 1
                            scope.launch {
                                // Steps one item from the first visible row; Up at item 0 clamps
                                // to 0 and stays there.
                                listState.animateScrollToItem((listState.firstVisibleItemIndex + step).coerceAtLeast(0))
                            }
                            // Consuming Up/Down keeps focus on the list instead of letting it move
                            // to other focusable content.
                            true
                        } else {
                            false
                        }
                    },
                contentPadding = PaddingValues(bottom = maxHeight / 2),
            ) {
                // Synced lines win over plain text, and with neither, a loading or "No lyrics"
                // placeholder is shown.
                when {
                    synced.isNotEmpty() -> synced.map { it.second }.let { lines ->
                        items(lines.size) { IndexedLyricItem(lines, true, active)(this, it) }
                    }
                    plain.isNotEmpty() -> items(plain.size) { IndexedLyricItem(plain, false, active)(this, it) }
                    else -> item {
                        Text(
                            if (loading) "Loading lyrics…" else "No lyrics",
                            style = Type.body.copy(color = FgMut, shadow = LyricShadow),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ThinProgress(positionMs: Long, durationMs: Long) {
    // Stays 0 when the duration is unknown or zero, which also avoids dividing by zero; 90_000 of
    // 180_000 ms gives 0.5, and positions past the end clamp to 1.
    var fraction = 0f
    if (durationMs > 0L) {
        fraction = (positionMs.toFloat() / durationMs).coerceIn(0f, 1f)
    }
    Column(Modifier.fillMaxWidth()) {
        Box(Modifier.fillMaxWidth().height(12.dp), contentAlignment = Alignment.CenterStart) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .background(Color(0x38FFFFFF), RoundedCornerShape(99.dp)),
            )
            Box(
                Modifier
                    .fillMaxWidth(fraction)
                    .height(4.dp)
                    .background(Brush.horizontalGradient(AuroraInk), RoundedCornerShape(99.dp)),
            )
            // Knob at the end of the filled part.
            Box(Modifier.fillMaxWidth(fraction.coerceAtLeast(0.012f)).wrapContentWidth(Alignment.End)) {
                Box(Modifier.size(12.dp).background(Color.White, CircleShape))
            }
        }
        Spacer(Modifier.height(6.dp))
        Row(Modifier.fillMaxWidth()) {
            Text(
                formatPlayerTime(positionMs),
                style = Type.meta.copy(color = Color(0xD9FFFFFF), fontSize = 15.sp),
            )
            Spacer(Modifier.weight(1f))
            // The duration label is hidden when the duration is unknown, so only the elapsed time
            // shows.
            if (durationMs > 0L) {
                Text(
                    formatPlayerTime(durationMs),
                    style = Type.meta.copy(color = Color(0xD9FFFFFF), fontSize = 15.sp),
                )
            }
        }
    }
}

/** Content description of the repeat button for a Player.REPEAT_MODE_* value. */
private fun repeatLabel(repeat: Int): String = when (repeat) {
    // Every value other than 1 or 2 reads as off, which matches the button tint that treats only 0
    // as inactive.
    1 -> "Repeat one"
    2 -> "Repeat all"
    else -> "Repeat off"
}

/** A round glass transport button; [active] tints it in the aurora accent. */
@Composable
private fun NpRoundIcon(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    size: Dp,
    active: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // The label is set as semantics on the surface while the inner Icon has no description, so
    // accessibility reads it once.
    GlassFocusSurface(
        onClick,
        modifier.semantics { contentDescription = label },
        999.dp,
        focusedScale = 1.1f,
        glow = false,
    ) {
        // Active buttons get a brighter fill and an accent-colored border; inactive ones use a
        // faint fill and a faint white border.
        Box(
            Modifier
                .size(size)
                .background(Color(if (active) 0x40FFFFFF else 0x1FFFFFFF), CircleShape)
                .border(1.dp, if (active) Color(0x998FE3FF) else Color(0x2EFFFFFF), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                icon,
                null,
                Modifier.size(size * 0.5f),
                tint = if (active) AuroraActive else Color.White,
            )
        }
    }
}
