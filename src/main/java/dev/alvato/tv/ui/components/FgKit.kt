/*
 * Supplies the focusable TV building blocks (art cards, pill buttons, chips, episode and track
 * rows, badges, a progress line, a glass panel) plus a modifier that restores focus inside a
 * group. Every clickable piece goes through FgFocusable, which wraps a tv-material3 Surface, keeps
 * its own focus flag and hands `focused || forceFocused` to the body lambda so each body restyles
 * its text and fills. When an FgFocusMemory is provided through LocalFgFocusMemory, each
 * FgFocusable that gains focus writes its own requester into `memory.last`. fgRestoreGroup reads
 * `memory.last` when focus enters the group and otherwise falls back to the group's saved child.
 * FgArtCard also animates a lift value that drives the private softGlow halo, tinted by
 * rememberArtTint.
 */
package dev.alvato.tv.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import dev.alvato.tv.ui.FgAsyncImage
import dev.alvato.tv.ui.FgCoverImage
import dev.alvato.tv.ui.rememberArtTint

// Shared Fatal Glass components.

val LocalFgFocusMemory = compositionLocalOf<FgFocusMemory?> { null }

@Suppress("unused")
private val keepWidthIn: Modifier = Modifier.widthIn()

/**
 * Cover/poster card with focus lift + a soft luminous edge tinted from the
 * artwork of the focused card.
 */
@Composable
fun FgArtCard(
    title: String,
    art: String?,
    modifier: Modifier = Modifier,
    aspect: Float = 1f,
    caption: String? = null,
    fitArt: Boolean = aspect == 1f,
    titleLines: Int = 2,
    watched: Boolean = false,
    progress: Float = 0f,
    circle: Boolean = false,
    placeholder: String? = null,
    fallbackArt: String? = null,
    noArtSeed: String? = null,
    compactTitle: Boolean = false,
    focusRequester: FocusRequester? = null,
    forceFocused: Boolean = false,
    onFocusChanged: (Boolean) -> Unit = {},
    onClick: () -> Unit,
) {
    // Kept apart from FgFocusable's own flag because the lift and tint below are computed outside
    // the content lambda, so they need the focus bit at this level.
    var hasFocus by remember { mutableStateOf(false) }
    // Animates from 0 to 1 over 160 ms on real or forced focus; softGlow uses this value as its
    // strength, so the halo fades in and out instead of popping.
    val lift by animateFloatAsState(
        if (hasFocus || forceFocused) 1f else 0f,
        tween(160),
        label = "cardLift",
    )
    // The art URL is passed only while the card has real focus, so a forced-focused card still
    // gets the lift but not an art-based tint argument.
    val tint = rememberArtTint(if (hasFocus) art else null, Color(0xFF9DB7FF))
    // The softGlow radius below follows this choice (999.dp for a circle, 12.dp otherwise), so the
    // halo corners match the clipped art.
    val artShape = if (circle) CircleShape else RoundedCornerShape(12.dp)
    // A transparent focused fill and a 1.05 scale make the card rely on lift, glow and the veil
    // for focus feedback instead of a coloured surface.
    FgFocusable(
        onClick = onClick,
        modifier = modifier,
        cornerRadius = 16.dp,
        scale = 1.05f,
        focusedColor = Color.Transparent,
        focusRequester = focusRequester,
        forceFocused = forceFocused,
        onFocusChanged = { f ->
            hasFocus = f
            onFocusChanged(f)
        },
    ) { focused ->
        Column(Modifier.fillMaxWidth().padding(6.dp)) {
            // The tag prefers circle over aspect, so a circular card with aspect 1 is tagged
            // "fgArtCircle", not "fgArtSquare".
            Box(
                Modifier
                    .testTag(if (circle) "fgArtCircle" else if (aspect == 1f) "fgArtSquare" else "fgArt")
                    .fillMaxWidth()
                    .aspectRatio(aspect)
                    .softGlow(lift, tint, if (circle) 999.dp else 12.dp)
                    .clip(artShape)
                    .background(Color(0x1FFFFFFF)),
                contentAlignment = Alignment.Center,
            ) {
                // FgCoverImage is used when either URL is non-blank; art comes first in the list
                // and fallbackArt second.
                if (!art.isNullOrBlank() || !fallbackArt.isNullOrBlank()) {
                    // Size arguments derive from aspect: 1f gives 360 by 360, 0.75 gives 360 by
                    // 480, and anything from 1.5 up (such as 16:9) gives 480 by 270. `fitArt`
                    // defaults to Fit only for square cards and to Crop otherwise.
                    FgCoverImage(
                        listOf(art, fallbackArt),
                        if (aspect >= 1.5f) 480 else 360,
                        if (aspect >= 1.5f) 270 else (360 / aspect).toInt(),
                        Modifier.fillMaxSize(),
                        if (fitArt) ContentScale.Fit else ContentScale.Crop,
                    ) {
                        // The trailing block is the same fallback as when there is no art at all.
                        FgArtCardPlaceholder(noArtSeed, placeholder, title)
                    }
                } else {
                    FgArtCardPlaceholder(noArtSeed, placeholder, title)
                }
                // A faint white veil laid over the art while focused or forced, drawn after the
                // image so it sits on top.
                if (focused) {
                    Box(Modifier.fillMaxSize().background(Color(0x14FFFFFF)))
                }
                if (watched) {
                    FgWatchedCheck(Modifier.align(Alignment.TopEnd).padding(6.dp))
                }
                // The bar is hidden at zero or below; values above 1 still show and are clamped
                // inside FgProgressBar.
                if (progress > 0f) {
                    FgProgressBar(
                        progress,
                        Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 6.dp),
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            // A compact title drops to 13.5 sp with a 17 sp line height; otherwise the label's own
            // size is kept with a 19 sp line height.
            Text(
                title,
                overflow = TextOverflow.Ellipsis,
                maxLines = titleLines,
                style = FgType.label.copy(
                    fontSize = if (compactTitle) 13.5.sp else FgType.label.fontSize,
                    fontWeight = if (focused) FontWeight.SemiBold else FontWeight.Medium,
                    lineHeight = if (compactTitle) 17.sp else 19.sp,
                ),
            )
            // A null or blank caption adds no line, so the card's height shrinks by one caption
            // row.
            if (!caption.isNullOrBlank()) {
                Text(
                    caption,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = FgType.caption.copy(color = if (focused) FgInk.sub else FgInk.dim),
                )
            }
        }
    }
}

/**
 * Pill button; turns white on focus, [primary] rests on a stronger fill.
 */
@Composable
fun FgButton(
    label: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    primary: Boolean = false,
    focusRequester: FocusRequester? = null,
    forceFocused: Boolean = false,
    onFocusChanged: (Boolean) -> Unit = {},
    onClick: () -> Unit,
) {
    // Resting fill for the pill: primary buttons use the stronger ink.
    val fg = if (primary) FgInk.restStrong else FgInk.rest
    FgFocusable(
        onClick = onClick,
        modifier = modifier,
        cornerRadius = 999.dp,
        scale = 1.04f,
        unfocusedColor = fg,
        focusedColor = Color.White,
        focusRequester = focusRequester,
        forceFocused = forceFocused,
        onFocusChanged = onFocusChanged,
    ) { focused ->
        val content = if (focused) FgInk.onWhite else FgInk.text
        // The hairline border is drawn only at rest; on focus the white fill alone outlines the
        // pill. With an icon, the padding narrows from 22 to 18 dp on each side.
        Row(
            Modifier
                .height(42.dp)
                .then(if (!focused) Modifier.border(1.dp, FgInk.hairline, CircleShape) else Modifier)
                .padding(horizontal = if (icon == null) 22.dp else 18.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (icon != null) {
                Icon(icon, null, Modifier.size(20.dp), tint = content)
            }
            // Weight is Medium only when the button is neither primary nor focused; any other
            // combination is SemiBold.
            Text(
                label,
                maxLines = 1,
                style = FgType.label.copy(
                    color = content,
                    fontWeight = if (!primary && !focused) FontWeight.Medium else FontWeight.SemiBold,
                ),
            )
        }
    }
}

/** Thin pill; [active] rests on a stronger fill. */
@Composable
fun FgChip(
    label: String,
    active: Boolean,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    forceFocused: Boolean = false,
    onFocusChanged: (Boolean) -> Unit = {},
    onClick: () -> Unit,
) {
    // An inactive chip has no fill at rest, so only its text shows until it is focused.
    FgFocusable(
        onClick = onClick,
        modifier = modifier.testTag("fgChip"),
        cornerRadius = 999.dp,
        unfocusedColor = if (active) FgInk.restStrong else Color.Transparent,
        focusedColor = Color.White,
        focusRequester = focusRequester,
        forceFocused = forceFocused,
        onFocusChanged = onFocusChanged,
    ) { focused ->
        Box(Modifier.height(36.dp).padding(horizontal = 16.dp),
            contentAlignment = Alignment.Center) {
            // Text colour order: focused wins (dark text on the white fill), then active, then the
            // subdued ink.
            Text(
                label,
                maxLines = 1,
                style = FgType.label.copy(
                    color = if (focused) FgInk.onWhite else if (active) FgInk.text else FgInk.sub,
                    fontWeight = if (!active && !focused) FontWeight.Medium else FontWeight.SemiBold,
                ),
            )
        }
    }
}

/**
 * Episode row: 16:9 still with a watched check and a progress bar, followed
 * by the meta line, title and summary.
 */
@Composable
fun FgEpisodeRow(
    title: String,
    meta: String,
    still: String?,
    modifier: Modifier = Modifier,
    summary: String? = null,
    watched: Boolean = false,
    progress: Float = 0f,
    focusRequester: FocusRequester? = null,
    onFocusChanged: (Boolean) -> Unit = {},
    onClick: () -> Unit,
) {
    FgFocusable(
        onClick = onClick,
        modifier = modifier,
        cornerRadius = 16.dp,
        focusRequester = focusRequester,
        onFocusChanged = onFocusChanged,
    ) { focused ->
        Row(
            Modifier.fillMaxWidth().padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The FgInk.rest background shows behind the still while it is missing or loading.
            Box(
                Modifier
                    .testTag("fgEpisodeStill")
                    .width(184.dp)
                    .aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(FgInk.rest)
            ) {
                // The still is requested at 400 by 225, which matches the 16:9 frame.
                FgAsyncImage(still, 400, 225, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                if (watched) {
                    FgWatchedCheck(Modifier.align(Alignment.TopEnd).padding(6.dp))
                }
                if (progress > 0f) {
                    FgProgressBar(
                        progress,
                        Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 6.dp),
                    )
                }
            }
            // The weight lets the text column take whatever width the 184 dp still leaves, so long
            // titles ellipsize instead of pushing the row wider.
            Column(Modifier.weight(1f)) {
                Text(
                    meta,
                    maxLines = 1,
                    style = FgType.caption.copy(color = if (focused) FgInk.sub else FgInk.dim),
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    title,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = FgType.rowTitle.copy(
                        fontWeight = if (focused) FontWeight.SemiBold else FontWeight.Medium,
                    ),
                )
                // The spacer sits inside the check, so a missing summary leaves no trailing gap.
                if (!summary.isNullOrBlank()) {
                    Spacer(Modifier.height(2.dp))
                    Text(summary, overflow = TextOverflow.Ellipsis, maxLines = 2, style = FgType.caption)
                }
            }
        }
    }
}

/**
 * Focusable surface: flips `focused` state to pass to [content], which renders
 * the actual tile. Owns the focus-lift scale so every card agrees.
 *
 * [content] reads the focus bit so bodies can react (button label weight, etc.).
 */
@Composable
fun FgFocusable(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 14.dp,
    scale: Float = 1f,
    unfocusedColor: Color = Color.Transparent,
    focusedColor: Color = FgInk.rowFocus,
    focusRequester: FocusRequester? = null,
    forceFocused: Boolean = false,
    onFocusChanged: (Boolean) -> Unit = {},
    onLongClick: (() -> Unit)? = null,
    content: @Composable (Boolean) -> Unit,
) {
    // Mirrors the Surface's real focus; forceFocused is OR-ed in only when calling content, so
    // this flag alone decides what gets written to memory.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(cornerRadius)
    // Read once per composition; when it is null, no extra requester is attached and nothing is
    // recorded.
    val memory = LocalFgFocusMemory.current
    // A requester private to this instance, separate from the caller's `focusRequester`, so focus
    // memory works even for cards the caller never names.
    val req = remember { FocusRequester() }
    // Both requesters are applied before onFocusChanged. `req` is attached only when memory
    // exists, so any requester stored in `memory.last` is bound to a live node.
    Surface(
        onClick = onClick,
        onLongClick = onLongClick,
        modifier = modifier
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .then(if (memory != null) Modifier.focusRequester(req) else Modifier)
            .onFocusChanged {
                // isFocused is true only when this Surface itself holds focus.
                focused = it.isFocused
                // Remember the card this focusgroup last had focus on.
                if (it.isFocused && memory != null) {
                    // The most recently focused card wins; fgRestoreGroup later calls requestFocus
                    // on it when focus enters the group.
                    memory.last = req
                }
                // The caller is notified after the local flag and the memory are updated, so
                // callbacks see a consistent state.
                onFocusChanged(it.isFocused)
            },
        shape = ClickableSurfaceDefaults.shape(shape = shape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (forceFocused) focusedColor else unfocusedColor,
            focusedContainerColor = focusedColor,
            pressedContainerColor = focusedColor,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = scale),
        border = ClickableSurfaceDefaults.border(
            border = Border.None,
            focusedBorder = Border.None,
            pressedBorder = Border.None,
        ),
    ) {
        // Bodies receive the forced flag too, so a forced item shows focused text styling without
        // holding focus.
        content(focused || forceFocused)
    }
}

/** Green-less round badge with a check mark for watched items. */
@Composable
fun FgWatchedCheck(modifier: Modifier = Modifier) {
    // An 18 dp dark translucent disc with a 12 dp white check centred in it; "Watched" is the
    // icon's content description.
    Box(
        modifier.size(18.dp).background(Color(0xD9101018), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Icon(Icons.Filled.Check, "Watched", Modifier.size(12.dp), tint = Color.White)
    }
}

/** Thin white progress line, clamped to 0..1. */
@Composable
fun FgProgressBar(progress: Float, modifier: Modifier = Modifier) {
    // A 3 dp track at quarter-white; CircleShape rounds both ends of the track and of the fill.
    Box(modifier.testTag("fgProgress").height(3.dp).background(Color(0x40FFFFFF), CircleShape)) {
        // The fill width is the clamped fraction of the track: 0.4 fills 40 percent, and -0.2 or
        // 1.3 become 0 and full.
        Box(
            Modifier.fillMaxHeight()
                .fillMaxWidth(progress.coerceIn(0f, 1f))
                .background(Color.White, CircleShape)
        )
    }
}

/** Section heading with an optional caption hint after it. */
@Composable
fun FgSectionTitle(text: String, modifier: Modifier = Modifier, hint: String? = null) {
    // Bottom alignment keeps the smaller caption sitting on the heading's lower edge.
    Row(modifier.padding(bottom = 6.dp), verticalAlignment = Alignment.Bottom) {
        Text(text, style = FgType.section)
        if (!hint.isNullOrBlank()) {
            // Two leading spaces separate the hint from the heading, since no spacer is used.
            Text("  $hint", style = FgType.caption)
        }
    }
}

/** Track row: index, thumbnail, title/subtitle and duration. */
@Composable
fun FgTrackRow(
    title: String,
    modifier: Modifier = Modifier,
    index: Int? = null,
    subtitle: String? = null,
    durationSec: Double = 0.0,
    thumb: String? = null,
    thumbFallback: String? = null,
    noArtSeed: String? = null,
    playing: Boolean = false,
    dense: Boolean = false,
    focusRequester: FocusRequester? = null,
    onFocusChanged: (Boolean) -> Unit = {},
    onClick: () -> Unit,
) {
    FgFocusable(
        onClick = onClick,
        modifier = modifier,
        cornerRadius = 12.dp,
        focusRequester = focusRequester,
        onFocusChanged = onFocusChanged,
    ) { focused ->
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = if (dense) 4.dp else 7.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // The index is zero-based, so 0 shows as "1"; the playing row is tinted with the
            // accent colour.
            if (index != null) {
                Text("${index + 1}", Modifier.width(24.dp), maxLines = 1,
                    style = FgType.meta.copy(color = if (playing) FgInk.accent else FgInk.dim))
            }
            // The thumbnail box appears only when thumb or noArtSeed is non-null; a thumbFallback
            // alone does not create it.
            if (thumb != null || noArtSeed != null) {
                Box(
                    Modifier
                        .testTag("fgTrackThumb")
                        .size(42.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(FgInk.rest)
                ) {
                    // thumb is tried before thumbFallback, and FgTrackRowNote(noArtSeed) is
                    // supplied as the trailing block.
                    FgCoverImage(listOf(thumb, thumbFallback), 96, 96, Modifier.fillMaxSize()) {
                        FgTrackRowNote(noArtSeed)
                    }
                }
            }
            Column(Modifier.weight(1f)) {
                // A blank title is shown as "Untitled".
                Text(
                    title.ifBlank { "Untitled" },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = FgType.rowTitle.copy(
                        color = if (playing) FgInk.accent else FgInk.text,
                        fontWeight = if (focused) FontWeight.SemiBold else FontWeight.Medium,
                    ),
                )
                if (!subtitle.isNullOrBlank()) {
                    Text(
                        subtitle,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = FgType.caption.copy(color = if (focused) FgInk.sub else FgInk.dim),
                    )
                }
            }
            // A duration of zero or below shows nothing.
            if (durationSec > 0.0) {
                // Minutes are not split into hours: 3725 seconds gives 62 and 5, shown as "62:05".
                val m = (durationSec / 60).toInt()
                // Fractional seconds are truncated: 185.7 gives 185.7 % 60 = 5.7, then 5, so the
                // text reads "3:05".
                val s = (durationSec % 60).toInt()
                Text(
                    "%d:%02d".format(m, s),
                    maxLines = 1,
                    style = FgType.meta.copy(color = FgInk.dim),
                )
            }
        }
    }
}

/** Translucent rounded panel with a hairline edge. */
@Composable
fun FgGlassPanel(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // Clip, fill and border share the same 24 dp shape, so the hairline follows the clipped
    // corners.
    Box(
        modifier
            .clip(RoundedCornerShape(24.dp))
            .background(Color(0x1AFFFFFF))
            .border(1.dp, Color(0x1FFFFFFF), RoundedCornerShape(24.dp))
    ) {
        content()
    }
}

/** Stacked, fading rounded rects behind the content; [amount] scales the alpha. */
private fun Modifier.softGlow(amount: Float, color: Color, radius: Dp): Modifier = drawBehind {
    // Near-zero strength skips drawing, so resting cards do no glow work.
    if (amount <= 0.01f) return@drawBehind
    val corner = radius.toPx()
    // Draws three rings with i = 1, 2 and 3; spreads of 4, 8 and 12 dp, and alphas at full
    // strength of 0.16, 0.08 and about 0.053, so the outer rings fade out.
    for (i in 1 until 4) {
        val spread = 4.dp.toPx() * i
        // Each ring grows by spread on every side and is shifted 2 dp down, weighting the glow
        // below the art. Its corner radius grows by spread so the curve stays concentric. Because
        // softGlow comes before clip, the rings are not clipped away.
        drawRoundRect(
            color = color.copy(alpha = 0.16f * amount / i),
            topLeft = Offset(-spread, -spread + 2.dp.toPx()),
            size = Size(size.width + 2 * spread, size.height + 2 * spread),
            cornerRadius = CornerRadius(spread + corner, spread + corner),
        )
    }
}

/**
 * Focus group that saves its focused child on Up/Down and, when focus enters,
 * goes back to the card remembered in [memory] or else to the saved child.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.fgRestoreGroup(
    requester: FocusRequester,
    memory: FgFocusMemory? = null,
): Modifier = this
    .onKeyEvent { e ->
        if (e.type == KeyEventType.KeyDown && (e.key == Key.DirectionDown || e.key == Key.DirectionUp)) {
            // Saves the focused child before an Up or Down move leaves the group; returning false
            // lets the key go on to normal focus navigation. Failures are swallowed by
            // runCatching.
            runCatching { requester.saveFocusedChild() }
        }
        false
    }
    .focusRequester(requester)
    .focusProperties {
        // Also saves on any exit, covering moves other than Up or Down.
        onExit = { runCatching { requester.saveFocusedChild() } }
        // The remembered card is tried first. A null `last`, a false result or a thrown error all
        // fall through to the child saved for this group.
        onEnter = {
            val last = memory?.last
            val restored = if (last != null) {
                runCatching { last.requestFocus(FocusDirection.Enter) }.getOrDefault(false)
            } else {
                false
            }
            if (!restored) {
                // Runs only when the memory jump did not take focus; any failure is ignored.
                runCatching { requester.restoreFocusedChild() }
            }
        }
    }
    .focusGroup()
