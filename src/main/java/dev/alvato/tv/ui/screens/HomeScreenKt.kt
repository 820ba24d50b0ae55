/*
 * Builds the TV home screen and the shared pieces other screens reuse: media cards, navigation
 * entries, the top bar, pill buttons, poster badges and the update prompt. HomeScreen stacks its
 * layers in one Box, drawn in this order: a rotating, zooming hero backdrop, a featured logo above
 * the shelves list, the top bar, an optional update overlay and, last, the Continue Watching
 * context menu. The focused card is written into shared state, and that state drives the backdrop
 * art, its tint and the featured logo. The removal path runs from cwMenuKey or a long press
 * through openCwMenu, CwContextMenu, confirmCwRemoval and onCwRemovalDone, which leaves a focus
 * target in cwRestore for the shelf or the focus effect to apply. The small top-level functions
 * forward to AppViewModel or to a Dest navigation callback.
 */
package dev.alvato.tv.ui.screens

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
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
import androidx.compose.ui.text.style.Hyphens
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.ContinueWatchingRemoval
import dev.alvato.tv.Dest
import dev.alvato.tv.HomeRow
import dev.alvato.tv.UiState
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.data.PlexSection
import dev.alvato.tv.ui.DpadPolicy
import dev.alvato.tv.ui.FgAsyncImage
import dev.alvato.tv.ui.LocalArt
import dev.alvato.tv.ui.MiniPlayerLink
import dev.alvato.tv.ui.PosterBadge
import dev.alvato.tv.ui.ShowRules
import dev.alvato.tv.ui.TvSafe
import dev.alvato.tv.ui.components.AuroraOverlay
import dev.alvato.tv.ui.components.ErrorPanel
import dev.alvato.tv.ui.components.FgFocusMemory
import dev.alvato.tv.ui.components.FgFocusable
import dev.alvato.tv.ui.components.FgInk
import dev.alvato.tv.ui.components.FgProgressBar
import dev.alvato.tv.ui.components.FgType
import dev.alvato.tv.ui.components.FgWatchedCheck
import dev.alvato.tv.ui.components.FrostedPanel
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.components.LoadingPanel
import dev.alvato.tv.ui.components.LocalFgFocusMemory
import dev.alvato.tv.ui.components.rememberBlurredBackdrop
import dev.alvato.tv.ui.paletteLift
import dev.alvato.tv.ui.rememberArtBitmap
import dev.alvato.tv.ui.rememberArtTint
import dev.alvato.tv.ui.theme.FgMut
import dev.alvato.tv.ui.theme.FgPill
import dev.alvato.tv.ui.theme.FgPillTxt
import dev.alvato.tv.ui.theme.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Down target for navigation entries, null by default so entries keep normal focus search; TopBar
 * provides its downFocus here and NavEntry reads it.
 */
val LocalNavDown = compositionLocalOf<FocusRequester?> { null }

@Composable
fun HomeScreen(
    st: UiState,
    onGo: (Dest) -> Unit,
    onOpen: (PlexItem) -> Unit,
    onRetryHome: () -> Unit,
    onRefreshHome: () -> Unit,
    onLoadLibrary: () -> Unit,
    onLoadLive: () -> Unit,
    onLoadMusic: () -> Unit,
    onDismissUpdate: () -> Unit = {},
    onInstallUpdate: () -> Unit = {},
    onLoadMovies: (() -> Unit)? = null,
    onLoadShows: (() -> Unit)? = null,
    onLibrary: ((String) -> Unit)? = null,
    onHome: (() -> Unit)? = null,
    accountName: String? = null,
    staticHero: Boolean = false,
    initialFocusRow: Int = -1,
    focusTop: Boolean = false,
    onFocusTopConsumed: () -> Unit = {},
    onTopFocus: (Boolean) -> Unit = {},
    scrollTopToken: Int = 0,
    onContextAction: ((PlexItem, (String?) -> Unit) -> Unit)? = null,
) {
    // An empty heroItems list falls back to the single hero, or to no items when that is null too.
    val heroItems = st.heroItems.ifEmpty { st.hero?.let { listOf(it) } ?: emptyList() }
    // The first row whose title contains "continue" or "watch", ignoring case, becomes the
    // Continue Watching shelf; "Continue Watching" and "Watch Again" both match, and only the
    // first match is taken.
    val continueRow = st.homeRows.firstOrNull {
        it.title.contains("continue", ignoreCase = true) || it.title.contains("watch", ignoreCase = true)
    }
    // Identity comparison removes only that exact row instance, so another row with equal content
    // stays among the other shelves.
    val otherRows = st.homeRows.filter { it !== continueRow }
    // The first hero's art is preferred over its thumb; this decides the blurred backdrop behind
    // panels and the top bar.
    val heroArt = heroItems.firstOrNull()?.art ?: heroItems.firstOrNull()?.thumb
    val heroBitmap = rememberArtBitmap(heroArt, 960, 540)
    // Without a decoded bitmap, the blur works from the resolver's model when that is a plain string.
    val blurSource = if (heroBitmap == null) LocalArt.current.model(heroArt, 960, 540) as? String else null
    val backdrop = rememberBlurredBackdrop(blurSource, heroBitmap)
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val listFocus = remember { FocusRequester() }
    // Shelf count: one for Continue Watching when present, plus the rest; with no rows it is 0,
    // yet rowFocus below still holds one requester.
    val rowCount = (if (continueRow != null) 1 else 0) + otherRows.size
    val topBarFocus = remember { FocusRequester() }
    val focusMemory = remember { FgFocusMemory() }
    // One requester per shelf, never fewer than one.
    val rowFocus = remember(rowCount) { List(maxOf(1, rowCount)) { FocusRequester() } }
    // Context-menu state: the open target, whether a removal is in flight, the last error text,
    // and the target focus should return to once the menu closes.
    val cwMenu = remember { mutableStateOf<CwMenuTarget?>(null) }
    val cwMenuBusy = remember { mutableStateOf(false) }
    val cwMenuError = remember { mutableStateOf<String?>(null) }
    val cwRestore = remember { mutableStateOf<CwMenuTarget?>(null) }
    // Read-only view of cwMenu, so the menu recomposes when a target is set or cleared.
    val contextTarget by cwMenu

    // After a removal that left no card to focus, focus goes to a fallback shelf; targets with a
    // card index are applied by their shelf.
    LaunchedEffect(cwRestore.value, rowCount) {
        // HomeScreenFocusEffect returns a suspend function, which is invoked with this effect's
        // coroutine scope; the effect restarts when the restore target or the shelf count changes.
        HomeScreenFocusEffect(rowCount, rowFocus, cwRestore, st, topBarFocus, listState)(this)
    }

    // Back on Home asks for the top bar; the request is consumed once focus is sent there.
    LaunchedEffect(focusTop) {
        if (!focusTop) return@LaunchedEffect
        requestFocusSoon(topBarFocus)
        onFocusTopConsumed()
    }

    // Each new nonzero token scrolls to the first item, waits 48 ms and then focuses the first
    // shelf; the initial 0 does nothing. runCatching keeps a requester that is not attached yet
    // from throwing.
    LaunchedEffect(scrollTopToken) {
        if (scrollTopToken == 0) return@LaunchedEffect
        runCatching { listState.scrollToItem(0) }
        delay(48L)
        runCatching { rowFocus.firstOrNull()?.requestFocus() }
    }

    // The top bar fades out once the list is scrolled past its first shelf.
    val topBarHidden by remember { derivedStateOf { listState.firstVisibleItemIndex > 0 } }
    // Animated between 0 and 1 so the bar fades rather than popping; the value is passed to TopBar
    // as its alpha.
    val topBarAlpha by animateFloatAsState(if (topBarHidden) 0f else 1f, label = "topBarFade")
    // The focused card, written by the shelves through HomeScreenColumnContent; null until a card
    // reports focus.
    val focusedItem = remember { mutableStateOf<PlexItem?>(null) }
    val focusedHero by focusedItem
    // Vertical offset for the backdrop, set by the shelves; heroParallax eases to each new value
    // over 480 ms, and FullBleedHeroLayer applies it as translationY.
    val parallaxTarget = remember { mutableFloatStateOf(0f) }
    val heroShift by parallaxTarget
    val heroParallax by animateFloatAsState(heroShift, tween(durationMillis = 480), label = "heroParallax")
    // The backdrop follows the focused card's art, then its thumb, and falls back to the first
    // hero's art when nothing is focused.
    val heroArtRef = focusedHero?.art ?: focusedHero?.thumb ?: heroArt
    val heroTint = rememberArtTint(heroArtRef)

    // Children of this Box draw in order, so each later layer sits above the ones before it.
    Box(Modifier.fillMaxSize()) {
        FullBleedHeroLayer(heroItems, heroArtRef, heroParallax, heroTint, staticHero)
        Column(Modifier.fillMaxSize()) {
            // The loading panel shows only while no rows exist, so a reload keeps the current
            // shelves on screen.
            if ((st.loading || st.bootstrapping) && st.homeRows.isEmpty()) {
                LoadingPanel(st.status ?: "Loading your library\u2026")
            } else if (st.homeRows.isEmpty() && !st.loading && !st.bootstrapping) {
                HomeEmptyState(st, onRetryHome, onGo)
            } else {
                Column(Modifier.fillMaxSize()) shelves@{
                    // Shows the focused card's logo or title, else the first hero item's; the
                    // height is capped at 168 dp so the shelves keep their room.
                    HeroFeatured(
                        focusedHero ?: heroItems.firstOrNull(),
                        Modifier.fillMaxWidth().heightIn(max = 168.dp),
                    )
                    // Shelves read the same FgFocusMemory through the composition local, so
                    // remembered focus positions survive recomposition of the list.
                    CompositionLocalProvider(LocalFgFocusMemory provides focusMemory) {
                        // A non-negative initialFocusRow focuses that shelf once per value;
                        // getOrNull skips an index beyond the shelf count instead of throwing.
                        LaunchedEffect(initialFocusRow) {
                            if (initialFocusRow >= 0) {
                                runCatching { rowFocus.getOrNull(initialFocusRow)?.requestFocus() }
                            }
                        }
                        // HomeScreenColumnContent returns a composable function that is invoked at
                        // once inside this scope; all shelf state, including focusedItem and
                        // parallaxTarget, is passed through it.
                        HomeScreenColumnContent(
                            this@shelves, listFocus, focusMemory, listState, continueRow, backdrop, onOpen, -1,
                            rowFocus, scope, onContextAction, st, onRetryHome, onGo, otherRows, cwRestore,
                            topBarFocus, cwMenuBusy, cwMenuError, cwMenu, focusedItem, parallaxTarget,
                        )()
                    }
                    // An error that arrives while rows are shown appears under the list, so the
                    // existing shelves stay usable.
                    if (st.error != null && st.homeRows.isNotEmpty()) {
                        ErrorPanel(st.error!!, onRetryHome, { openReport(onGo) })
                    }
                }
            }
        }
        // The Movies entry and the generic library entry both fall back to onLoadLibrary when no
        // dedicated loader is given; the same holds for TV Shows with onLoadShows.
        TopBar(
            st,
            bitmap = backdrop,
            alpha = topBarAlpha,
            onHome = { invokehomeorfallback(onHome, onGo, onRefreshHome) },
            onSearch = { openSearch(onGo) },
            onLive = onLoadLive,
            onMusic = onLoadMusic,
            onMovies = onLoadMovies ?: onLoadLibrary,
            onSettings = { openSettings(onGo) },
            onAbout = { openAbout(onGo) },
            onReport = { openReport(onGo) },
            onMovieLibrary = onLoadMovies ?: onLoadLibrary,
            onShowLibrary = onLoadShows ?: onLoadLibrary,
            onLibrary = onLibrary,
            onFocusInside = onTopFocus,
            navFocus = topBarFocus,
            downFocus = listFocus,
        )
        // An update offer dims the whole screen with a gradient scrim and anchors the prompt 48 dp
        // above the bottom edge, above the shelves and the top bar.
        st.updateAvailable?.let { offer ->
            Box(
                Modifier.fillMaxSize().background(
                    Brush.verticalGradient(0f to Color(0x66000000), 1f to Color(0xD9000000)),
                ),
            )
            UpdateAvailablePrompt(
                offer.versionName,
                st.updateProgress,
                onInstallUpdate,
                onDismissUpdate,
                Modifier.align(Alignment.BottomCenter).padding(bottom = 48.dp),
            )
        }
        // The context menu is drawn last, on top of every other layer. While a removal is pending,
        // Back cannot close it.
        contextTarget?.let { target ->
            BackHandler(enabled = true) {
                // Closing stores the target in cwRestore so focus returns to the card that opened
                // the menu.
                dismissUnlessBusy({ dismissCwMenu(target, cwRestore, cwMenu) }, cwMenuBusy)
            }
            // The busy flag and the error text are read from state on each recomposition, so the
            // menu reflects progress and failure without reopening.
            CwContextMenu(target.item, cwMenuBusy.value, cwMenuError.value) {
                // Confirming starts the removal; confirmCwRemoval ignores repeated confirms while
                // one is in flight.
                confirmCwRemoval(onContextAction, target, cwMenuBusy, cwMenuError, cwRestore, cwMenu)
            }
        }
    }
}

/**
 * The Continue Watching shelf, list slot 0: a focus target pending for this row with a card index
 * replaces [focusCwIndex] and is cleared once applied; other targets stay pending.
 */
@Composable
internal fun ContinueWatchingShelf(
    cwRow: HomeRow,
    blurred: Bitmap?,
    onOpen: (PlexItem) -> Unit,
    focusCwIndex: Int,
    rowFocus: List<FocusRequester>,
    onRemoveFromContinueWatching: ((PlexItem, (String?) -> Unit) -> Unit)?,
    cwFocusAfter: MutableState<CwMenuTarget?>,
    scope: CoroutineScope,
    navFocus: FocusRequester,
    listState: LazyListState,
    cwMenuBusy: MutableState<Boolean>,
    cwMenuError: MutableState<String?>,
    cwMenu: MutableState<CwMenuTarget?>,
) {
    // Taken only when the pending target names this row and carries a card index; a target with
    // index -1 is left for the screen's focus effect.
    val pendingCwFocus = cwFocusAfter.value?.takeIf { it.rowTitle == cwRow.title && it.index >= 0 }
    // The shelf sits in list slot 0, so its first card carries verticalMove with index 0 and
    // rowFocus[0]; rowFocus never has fewer than one entry, so [0] exists.
    ContinueWatchingPanel(
        cwRow,
        blurred,
        onOpen,
        pendingCwFocus?.index ?: focusCwIndex,
        verticalMove(rowFocus, scope, navFocus, listState, 0).focusRequester(rowFocus[0]),
        { item, index -> cwMenuKey(onRemoveFromContinueWatching, cwMenuBusy, cwMenuError, cwMenu, item, cwRow, index, 0) },
        { item, index -> openCwMenu(onRemoveFromContinueWatching, cwMenuBusy, cwMenuError, cwMenu, item, cwRow, index, 0) },
    ) { if (cwFocusAfter.value == pendingCwFocus) cwFocusAfter.value = null }
}

/**
 * Shows the load error if one exists, else a fixed hint; Retry reloads home and the report action
 * opens the report screen.
 */
@Composable
internal fun HomeEmptyState(st: UiState, onRetryHome: () -> Unit, onGo: (Dest) -> Unit) {
    ErrorPanel(st.error ?: "No Continue Watching or library rows yet. Try Retry.", onRetryHome, { openReport(onGo) })
}

// The footer fills the list's height, so the last shelf can scroll to the top.
@Composable
internal fun LazyItemScope.HomeListFooter() {
    // For example, on a 1080 px list the footer is 1080 px tall, which leaves enough room below
    // for the last shelf to scroll up to the top.
    Spacer(Modifier.fillParentMaxHeight())
}

/**
 * Continue Watching panel: a frosted panel with the row title (a blank one falls back to the
 * fixed heading) and a row of cards. Whenever the items or [focusIndex] change, the card at
 * [focusIndex] (clamped to the row; negative for none) takes focus, then [onFocusApplied] runs.
 * Only the first card carries [rowModifier].
 */
@Composable
fun ContinueWatchingPanel(
    row: HomeRow,
    bitmap: Bitmap? = null,
    onOpen: (PlexItem) -> Unit,
    focusIndex: Int,
    rowModifier: Modifier = Modifier,
    cardModifier: (PlexItem, Int) -> Modifier = { _, _ -> Modifier },
    onLongPress: ((PlexItem, Int) -> Unit)? = null,
    onFocusApplied: () -> Unit = {},
) {
    // Fixed height of 340 dp with the TV-safe horizontal inset; the blurred bitmap, if any, fills
    // the frosted glass.
    FrostedPanel(
        Modifier.fillMaxWidth().padding(horizontal = TvSafe.horizontal()).height(340.dp),
        28.dp,
        true,
        bitmap,
    ) {
        Column(Modifier.fillMaxSize().padding(horizontal = 28.dp, vertical = 22.dp)) {
            Text(row.title.ifBlank { "Continue Watching" }, style = Type.section)
            Spacer(Modifier.height(16.dp))
            // New requesters only when the ids or their order change.
            val requesters = remember(row.items.map(PlexItem::id)) { List(row.items.size) { FocusRequester() } }
            // Keyed on the items and focusIndex, so focus is applied again after the list changes,
            // for example after a removal.
            LaunchedEffect(row.items, focusIndex) {
                if (focusIndex < 0 || requesters.isEmpty()) return@LaunchedEffect
                // Clamped into the row: a focusIndex of 5 on a three-card row focuses card 2.
                val requester = requesters[focusIndex.coerceIn(0, requesters.lastIndex)]
                // If the immediate request throws, for example because the card is not laid out
                // yet, requestFocusSoon retries; onFocusApplied runs in either case.
                runCatching { requester.requestFocus() }.onFailure { requestFocusSoon(requester) }
                onFocusApplied()
            }
            LazyRow(
                Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(start = 8.dp, top = 16.dp, end = 8.dp, bottom = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(22.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cards are addressed by position; each index pairs with the requester created for
                // it above.
                items(row.items.size) { index ->
                    val item = row.items[index]
                    // Only the first card gets rowModifier, so the row-level key handling and
                    // requester attach once; cardModifier applies to every card.
                    CwCard(
                        item,
                        Modifier.focusRequester(requesters[index])
                            .then(if (index == 0) rowModifier else Modifier)
                            .then(cardModifier(item, index)),
                        onLongPress?.let { longPress -> { longPress(item, index) } },
                    ) { onOpen(item) }
                }
            }
        }
    }
}

/**
 * Continue Watching card: the still (else thumb, else art) with the watched fraction along its
 * bottom edge, the title upper-cased and "SxEy · Nm left" below.
 */
@Composable
private fun CwCard(
    item: PlexItem,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    onClick: () -> Unit,
) {
    // The watched fraction, clamped to 0..1; without a positive duration it stays 0.
    val progress = if (item.duration > 0.0) (item.viewOffset / item.duration).toFloat().coerceIn(0f, 1f) else 0f
    // viewOffset and duration are in seconds; a negative remainder prints "0m left".
    val left = if (item.duration > 0.0) "${((item.duration - item.viewOffset) / 60).toInt().coerceAtLeast(0)}m left" else ""
    // Long-press is wired only when the caller supplies one, so a null onLongClick leaves the
    // plain click.
    GlassFocusSurface(onClick, modifier, 16.dp, onLongClick = onLongClick) {
        Column(Modifier.width(300.dp)) {
            Box(
                Modifier.fillMaxWidth().height(168.dp).clip(RoundedCornerShape(16.dp))
                    .background(Color(0x33FFFFFF), RectangleShape),
            ) {
                // Still first, so episodes show a frame from the episode rather than show art;
                // decoded at 600×338 to match the 300 dp card.
                FgAsyncImage(item.still ?: item.thumb ?: item.art, 600, 338, Modifier.fillMaxSize())
                Box(
                    Modifier.align(Alignment.BottomStart).fillMaxWidth().height(4.dp)
                        .background(Color(0x55FFFFFF), RectangleShape),
                ) {
                    // For example, viewOffset 1800 and duration 3600 give 0.5, which fills half
                    // the bar; the same pair prints "30m left".
                    Box(Modifier.fillMaxHeight().fillMaxWidth(progress).background(Color.White, RectangleShape))
                }
            }
            Spacer(Modifier.height(8.dp))
            // Upper-cased with Locale.ROOT, so the result does not depend on the device language.
            Text(item.title.uppercase(Locale.ROOT), maxLines = 1, style = Type.card)
            // When left is blank only the episode label shows.
            Text(
                listOfNotNull(item.seasonEpisode, left.ifBlank { null }).joinToString(" \u00b7 "),
                maxLines = 1,
                style = Type.cardEp,
            )
        }
    }
}

/** Context menu for a continue-watching item. */
@Composable
fun CwContextMenu(
    item: PlexItem,
    busy: Boolean,
    error: String?,
    onRemove: () -> Unit,
) {
    // Requester for the single remove button, the only focus target in the menu.
    val focus = remember { FocusRequester() }
    // The confirm keys pass only after a fresh key-down inside the menu.
    val armed = remember(item.id) { mutableStateOf(false) }
    // Focus the remove button when the menu opens, after two frames and 48 ms more.
    LaunchedEffect(item.id) {
        // Waiting two frames and 48 ms lets the overlay compose and lay out before focus moves
        // into it.
        withFrameNanos {}
        withFrameNanos {}
        delay(48)
        requestFocusSoon(focus)
    }

    val isEp = item.type == "episode"
    // Episodes headline with the show name, falling back to the episode title when the show title
    // is null.
    val headline = if (isEp) item.showTitle ?: item.title else item.title
    // For an episode this gives e.g. "S1E2 · Pilot"; the episode title is added only when a show
    // title exists, because otherwise it is already the headline.
    val sub = if (isEp) {
        listOfNotNull(
            item.seasonEpisode,
            item.title.takeIf { !item.showTitle.isNullOrBlank() },
        ).joinToString(" \u00b7 ")
    } else {
        // Non-episodes show only the year, or nothing when it is null.
        item.year?.toString().orEmpty()
    }

    // Full-screen scrim that darkens toward the bottom and centres the panel; the test tag marks
    // the menu for UI tests.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    0f to Color(0x66000000),
                    1f to Color(0xD9000000),
                ),
            )
            .testTag("fgCwMenu"),
        contentAlignment = Alignment.Center,
    ) {
        // The panel takes its intrinsic minimum width clamped to 440–640 dp, so short titles do
        // not shrink it and long ones wrap within 640 dp.
        FrostedPanel(
            Modifier
                .width(IntrinsicSize.Min)
                .widthIn(440.dp, 640.dp)
                .background(Color(0xD9101426), RoundedCornerShape(28.dp)),
            28.dp,
            true,
        ) {
            Column(Modifier.padding(horizontal = 28.dp, vertical = 24.dp)) {
                Text(
                    headline,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = Type.title.copy(fontSize = 26.sp),
                )
                // A blank subtitle also drops its spacer, so the headline sits directly above the
                // button.
                if (sub.isNotBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        sub,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = Type.meta,
                    )
                }
                Spacer(Modifier.height(18.dp))

                // Clicks during a pending removal do nothing, so one removal cannot be started
                // twice.
                GlassFocusSurface(
                    { if (!busy) onRemove() },
                    Modifier
                        .focusRequester(focus)
                        .onPreviewKeyEvent { event ->
                            when (event.key) {
                                // The D-pad and Menu are always consumed, so focus stays in the menu.
                                Key.DirectionUp, Key.DirectionDown, Key.DirectionLeft, Key.DirectionRight, Key.Menu -> true
                                // Example: Menu was held while the menu opened, then Enter is
                                // pressed. A fresh Enter key-down has repeat count 0, so it arms
                                // and passes; its key-up then also passes and the click fires. Had
                                // Enter been held from before, its repeats and key-up would all be
                                // consumed.
                                Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> when {
                                    event.type == KeyEventType.KeyDown -> {
                                        // An auto-repeat key-down while unarmed comes from a key held
                                        // since before the menu opened; it is consumed and does not arm.
                                        if (!armed.value && event.nativeKeyEvent.repeatCount > 0) return@onPreviewKeyEvent true
                                        armed.value = true
                                        false
                                    }
                                    // Key-ups of the confirm keys pass only once armed.
                                    else -> !armed.value
                                }
                                else -> false
                            }
                        },
                    999.dp,
                ) {
                    // CwBusyLabel returns a composable function for the current busy flag, which
                    // is invoked here as the button content.
                    CwBusyLabel(busy)()
                }

                // A failed removal leaves the menu open with the message, up to three lines, under
                // the button.
                if (error != null) {
                    Spacer(Modifier.height(12.dp))
                    Text(
                        error,
                        maxLines = 3,
                        style = Type.meta.copy(color = Color(0xFFFFB4B4)),
                    )
                }
            }
        }
    }
}

/** Full-bleed home background: rotating, slowly zooming artwork with tint, aurora and scrims. */
@Composable
private fun FullBleedHeroLayer(
    items: List<PlexItem>,
    focusedZoomUrl: String?,
    parallax: Float,
    accent: Color,
    paused: Boolean,
) {
    // The rotation index is remembered against the item ids, so a different id list restarts at
    // the first item.
    val ids = items.map { it.id }
    var index by remember(ids) { mutableIntStateOf(0) }
    // The size is coerced to at least 1 so the modulo never divides by zero; an empty list gives
    // getOrNull(0), which is null.
    val item = items.getOrNull(index % items.size.coerceAtLeast(1))

    // Rotate the hero every 8 s unless paused or there is nothing to rotate.
    LaunchedEffect(items, paused) {
        if (paused || items.size <= 1) return@LaunchedEffect
        while (true) {
            delay(8000L)
            // Wraps around: with three items, index 2 goes back to 0.
            index = (index + 1) % items.size
        }
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color(0xFF07061A), RectangleShape),
    ) {
        // Focused artwork wins over the rotating item; the rotating item's art is preferred over
        // its thumb.
        val url = focusedZoomUrl ?: item?.art ?: item?.thumb
        // Scale eases from 1.0 to 1.08 over 20 s, then back; paused sets a 1 ms duration, but the
        // scale is pinned to 1 below in that case anyway.
        val zoom by rememberInfiniteTransition("ken").animateFloat(
            1f,
            1.08f,
            infiniteRepeatable(tween(if (paused) 1 else 20000), RepeatMode.Reverse),
            "zoom",
        )

        // A new url fades in over 420 ms while the old one fades out over the same time; a null
        // url draws no image over the base colour.
        AnimatedContent(
            targetState = url,
            modifier = Modifier.fillMaxSize(),
            transitionSpec = { fadeIn(tween(420)) togetherWith fadeOut(tween(420)) },
            label = "bgCrossfade",
        ) { src ->
            if (src != null) {
                // Decoded at 1920×1080 for a full-screen background.
                FgAsyncImage(
                    src,
                    1920,
                    1080,
                    Modifier.fillMaxSize().graphicsLayer {
                        scaleX = if (paused) 1f else zoom
                        scaleY = if (paused) 1f else zoom
                        translationY = parallax
                    },
                )
            }
        }

        // Tinted glow in the artwork's accent colour at 28% alpha, fading to transparent over a
        // 900 px radius from the centre.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        listOf(accent.copy(alpha = 0.28f), Color.Transparent),
                        radius = 900f,
                    ),
                ),
        )

        // Aurora drawn at 0.72 over the art and the tint; the paused flag is passed through.
        AuroraOverlay(paused, 0.72f, Modifier.fillMaxSize())

        // Bottom scrim: clear for the top 42%, then darkening to about 75% opacity at the bottom
        // edge, under the shelves.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color.Transparent,
                        0.42f to Color.Transparent,
                        0.78f to Color(0x6607061A),
                        1f to Color(0xC007061A),
                    ),
                ),
        )
        // Left scrim, darkest at the left edge and clear from 55% of the width, behind the
        // left-aligned hero logo and title.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        0f to Color(0x8C07061A),
                        0.55f to Color.Transparent,
                        1f to Color.Transparent,
                    ),
                ),
        )
    }
}

/**
 * Shows the focused item's clear logo, fitted into a box 64 dp high and at most 480 dp wide, else
 * its title in large bold text, aligned to the bottom start and inset past the TV-safe margin.
 */
@Composable
fun HeroFeatured(focused: PlexItem? = null, modifier: Modifier = Modifier) {
    Box(
        modifier
            .fillMaxWidth()
            .padding(start = TvSafe.horizontal() + 8.dp, top = 52.dp, end = TvSafe.horizontal()),
        contentAlignment = Alignment.BottomStart,
    ) {
        // contentKey uses the item id, so a new object for the same item does not restart the
        // crossfade.
        AnimatedContent(
            targetState = focused,
            transitionSpec = { fadeIn(tween(420)) togetherWith fadeOut(tween(420)) },
            label = "heroLogo",
            contentKey = { it?.id },
        ) { shown ->
            val logo = shown?.clearLogo
            // A null or blank logo string falls through to the text title.
            if (!logo.isNullOrBlank()) {
                FgAsyncImage(
                    logo,
                    720,
                    200,
                    Modifier.height(64.dp).widthIn(max = 480.dp),
                    contentScale = ContentScale.Fit,
                )
            } else {
                // No clear logo: fall back to the show title, then the item title.
                Text(
                    shown?.showTitle ?: shown?.title ?: "",
                    maxLines = 2,
                    style = Type.hero.copy(fontSize = 44.sp, fontWeight = FontWeight.Bold),
                )
            }
        }
    }
}

/**
 * Applies only on removable rows and only when a removal callback exists. The Menu key-down opens
 * the menu, and both the key-down and key-up are consumed so neither reaches other handlers; every
 * other key passes on.
 */
internal fun cwMenuKey(
    onRemoveFromContinueWatching: ((PlexItem, (String?) -> Unit) -> Unit)?,
    cwMenuBusy: MutableState<Boolean>,
    cwMenuError: MutableState<String?>,
    cwMenu: MutableState<CwMenuTarget?>,
    item: PlexItem,
    row: HomeRow,
    index: Int,
    slot: Int,
): Modifier {
    // onKeyEvent runs after focused children, so keys they handle never reach this check.
    return Modifier.onKeyEvent { event ->
        if (event.key == Key.Menu && onRemoveFromContinueWatching != null &&
            ContinueWatchingRemoval.isRemovableRow(row)
        ) {
            if (event.type == KeyEventType.KeyDown) {
                openCwMenu(onRemoveFromContinueWatching, cwMenuBusy, cwMenuError, cwMenu, item, row, index, slot)
            }
            true
        } else {
            false
        }
    }
}

/**
 * Does nothing without a callback or on a row that ContinueWatchingRemoval does not accept.
 * Otherwise it clears leftover busy and error state from an earlier menu and records the row size,
 * so the neighbour can be worked out after a removal.
 */
internal fun openCwMenu(
    onRemoveFromContinueWatching: ((PlexItem, (String?) -> Unit) -> Unit)?,
    cwMenuBusy: MutableState<Boolean>,
    cwMenuError: MutableState<String?>,
    cwMenu: MutableState<CwMenuTarget?>,
    item: PlexItem,
    row: HomeRow,
    index: Int,
    slot: Int,
) {
    if (onRemoveFromContinueWatching != null &&
        ContinueWatchingRemoval.isRemovableRow(row)
    ) {
        cwMenuBusy.value = false
        cwMenuError.value = null
        cwMenu.value = CwMenuTarget(item, row.title, index, slot, row.items.size)
    }
}

/**
 * Handles Up and Down key-downs only; key-ups and other keys pass on. Up from shelf 0 goes to the
 * top navigation. Other moves ask DpadPolicy for the target shelf, and when it gives none the key
 * passes on to normal focus search.
 */
internal fun verticalMove(
    rowFocus: List<FocusRequester>,
    scope: CoroutineScope,
    navFocus: FocusRequester,
    listState: LazyListState,
    index: Int,
): Modifier {
    return Modifier.onKeyEvent { event ->
        if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
        val up = when (event.key) {
            Key.DirectionUp -> true
            Key.DirectionDown -> false
            else -> return@onKeyEvent false
        }
        if (up && index == 0) {
            // Moving up from the first row hands focus to the top navigation.
            runCatching { navFocus.requestFocus() }
            return@onKeyEvent true
        }
        val target = DpadPolicy.verticalRow(index, rowFocus.size, up) ?: return@onKeyEvent false
        // Scrolling finishes before focus is requested, so the target shelf is composed and its
        // requester attached.
        scope.launch {
            listState.animateScrollToItem(target)
            rowFocus[target].requestFocus()
        }
        true
    }
}

/**
 * Forwards to AppViewModel.loadLibrary with no section key.
 */
internal fun reloadLibrary(model: AppViewModel) {
    model.loadLibrary()
}

internal fun reloadMovies(model: AppViewModel) {
    model.loadMovies()
}

internal fun reloadShows(model: AppViewModel) {
    model.loadShows()
}

/**
 * Loads one library section by its key.
 */
internal fun loadlibrarybykey(model: AppViewModel, key: String) {
    model.loadLibrary(key)
}

// Reselecting Home while already there scrolls back to the top when the policy allows it.
internal fun onHomeReselect(state: UiState, model: AppViewModel) {
    if (state.dest == Dest.Home && DpadPolicy.homeReselectScrollsToTop(true)) {
        model.requestHomeTop()
    } else {
        model.goHome()
    }
}

/**
 * Clears the view model's focus-top request once HomeScreen has sent focus to the top bar.
 */
internal fun onHomeFocusTopConsumed(model: AppViewModel) {
    model.consumeHomeFocusTop()
}

/**
 * Starts the removal in the view model; done receives null on success or an error message.
 */
internal fun removecontinuewatchingitem(model: AppViewModel, item: PlexItem, done: (String?) -> Unit) {
    model.removeFromContinueWatching(item, done)
}

/**
 * True once the first item is off screen or scrolled more than 48 px into it.
 */
private fun isScrolledPastTop(listState: LazyListState): Boolean {
    return listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 48
}

/**
 * Each of these helpers maps one top-bar action to its destination.
 */
private fun openReport(onNavigate: (Dest) -> Unit) {
    onNavigate(Dest.Report)
}

private fun openSearch(onNavigate: (Dest) -> Unit) {
    onNavigate(Dest.Search)
}

private fun openSettings(onNavigate: (Dest) -> Unit) {
    onNavigate(Dest.Settings)
}

private fun openAbout(onNavigate: (Dest) -> Unit) {
    onNavigate(Dest.About)
}

// Without a dedicated home action, navigate home and run the fallback.
private fun invokehomeorfallback(onHome: (() -> Unit)?, onNavigate: (Dest) -> Unit, fallback: () -> Unit) {
    (onHome ?: {
        onNavigate(Dest.Home)
        fallback()
    }).invoke()
}

/**
 * Records where focus should return before closing, so the card that opened the menu is focused
 * again.
 */
private fun dismissCwMenu(
    target: CwMenuTarget,
    cwRestore: MutableState<CwMenuTarget?>,
    cwMenu: MutableState<CwMenuTarget?>,
) {
    cwRestore.value = target
    cwMenu.value = null
}

/**
 * While a removal is pending, dismissal is ignored, so the result callback always finds its menu
 * state.
 */
private fun dismissUnlessBusy(onDismiss: () -> Unit, cwMenuBusy: MutableState<Boolean>) {
    if (!cwMenuBusy.value) {
        onDismiss()
    }
}

/**
 * The busy check drops confirms while a removal runs. The error is cleared before the call, so an
 * old message does not linger beside a new attempt.
 */
private fun confirmCwRemoval(
    onRemoveFromContinueWatching: ((PlexItem, (String?) -> Unit) -> Unit)?,
    target: CwMenuTarget,
    cwMenuBusy: MutableState<Boolean>,
    cwMenuError: MutableState<String?>,
    cwRestore: MutableState<CwMenuTarget?>,
    cwMenu: MutableState<CwMenuTarget?>,
) {
    if (onRemoveFromContinueWatching != null && !cwMenuBusy.value) {
        cwMenuBusy.value = true
        cwMenuError.value = null
        onRemoveFromContinueWatching(target.item) { error ->
            onCwRemovalDone(target, cwMenuBusy, cwRestore, cwMenu, cwMenuError, error)
        }
    }
}

// A null error means the item was removed: focus moves to its neighbour and the menu closes.
private fun onCwRemovalDone(
    target: CwMenuTarget,
    cwMenuBusy: MutableState<Boolean>,
    cwRestore: MutableState<CwMenuTarget?>,
    cwMenu: MutableState<CwMenuTarget?>,
    cwMenuError: MutableState<String?>,
    error: String?,
) {
    // Busy is cleared first on both outcomes, so after an error the menu can be retried or closed.
    cwMenuBusy.value = false
    if (error == null) {
        // The restore target keeps the row and slot but takes the neighbour index, computed from
        // the size before removal and the removed index.
        cwRestore.value = target.copy(
            index = ContinueWatchingRemoval.neighborIndex(target.sizeBefore, target.index),
        )
        cwMenu.value = null
    } else {
        // On failure the menu stays open with the message; no focus target is set.
        cwMenuError.value = error
    }
}

/**
 * Generic poster or landscape card for grids and shelves: artwork with badges and progress, then a
 * two-line title and a one-line caption. Size defaults to 200×300 dp for posters and 320×180 dp
 * otherwise, unless width or height is given.
 */
@Composable
fun MediaCard(
    item: PlexItem,
    poster: Boolean,
    modifier: Modifier = Modifier,
    width: Dp? = null,
    height: Dp? = null,
    fillCell: Boolean = false,
    artworkOnly: Boolean = false,
    cropArt: Boolean = true,
    onHoverChange: ((Boolean) -> Unit)? = null,
    onFocus: (() -> Unit)? = null,
    onClick: () -> Unit,
) {
    val w = width ?: if (poster) 200.dp else 320.dp
    val h = height ?: if (poster) 300.dp else 180.dp
    // Any recorded view counts as watched; a watched item shows the check and no progress bar.
    val watched = item.viewCount > 0
    val isEpisode = item.type == "episode"
    // Progress stays 0 when there is no duration, when 10 or fewer seconds were watched, or when
    // the item is watched; otherwise 600 of 2400 gives 0.25.
    val progress = run {
        if (item.duration <= 0.0 || item.viewOffset <= 10.0 || watched) return@run 0f
        (item.viewOffset / item.duration).toFloat().coerceIn(0f, 1f)
    }
    // Episodes and posters prefer the thumb; landscape cards prefer the still, then the thumb,
    // then the art.
    val imagePath = if (isEpisode || poster) {
        item.thumb ?: item.art ?: item.still
    } else {
        item.still ?: item.thumb ?: item.art
    }
    val headline = if (isEpisode) item.showTitle ?: item.title else item.title
    var hovered by remember { mutableStateOf(false) }
    // The artwork tint is only resolved while the card is focused.
    val glow = rememberArtTint(if (hovered) imagePath else null)

    // Caption by type: an episode gives "S2E3 · Title", a playlist with 1 item gives "1 track" and
    // one with 12 gives "12 tracks", a poster gives its year, and any other item its
    // season-episode label or nothing.
    val caption = when {
        isEpisode ->
            listOfNotNull(
                item.seasonEpisode,
                if (!item.showTitle.isNullOrBlank()) item.title else null,
            ).joinToString(" · ")
        item.type == "track" ->
            listOfNotNull(item.showTitle, item.tagline).joinToString(" · ")
        item.type == "album" ->
            listOfNotNull(item.showTitle, item.year?.toString()).joinToString(" · ")
        item.type == "playlist" ->
            item.leafCount?.let { if (it == 1) "1 track" else "$it tracks" } ?: ""
        item.type == "artist" ->
            "Artist"
        poster ->
            item.year?.toString() ?: ""
        else ->
            item.seasonEpisode ?: ""
    }

    // Music items use square artwork, everything else a 2:3 poster or a fixed frame.
    val square = setOf("album", "artist", "track", "playlist").contains(item.type)
    // Square music art is checked first, so fillCell or poster never stretch an album into 2:3.
    val artMod = when {
        square && fillCell -> Modifier.fillMaxWidth().aspectRatio(1f)
        square -> Modifier.width(w).aspectRatio(1f)
        fillCell -> Modifier.fillMaxWidth().aspectRatio(2f / 3f)
        poster -> Modifier.width(w).aspectRatio(2f / 3f)
        else -> Modifier.size(w, h)
    }

    // Focus sets hovered (which drives the tint), tells onHoverChange and, only on gaining focus,
    // calls onFocus.
    FgFocusable(
        onClick = onClick,
        modifier = modifier.semantics { contentDescription = headline },
        cornerRadius = 16.dp,
        scale = 1.05f,
        onFocusChanged = { focused ->
            hovered = focused
            onHoverChange?.invoke(focused)
            if (focused) onFocus?.invoke()
        },
    ) { focused ->
        Column(modifier = (if (fillCell) Modifier.fillMaxWidth() else Modifier.width(w)).padding(4.dp)) {
            Box(
                modifier = artMod
                    .paletteLift(focused, glow)
                    .clip(RoundedCornerShape(if (item.type == "artist") 999.dp else 12.dp))
                    .background(Color(0x1FFFFFFF)),
                contentAlignment = Alignment.BottomCenter,
            ) {
                // Requested decode size of the artwork.
                val reqWidth = if (square) 360 else if (poster) 312 else 600
                // Decode sizes follow the shape: 360×360 for square, 312×468 (2:3) for posters,
                // 600×338 for landscape.
                val reqHeight = if (square) 360 else if (poster) 468 else 338
                FgAsyncImage(
                    imagePath, reqWidth, reqHeight, Modifier.fillMaxSize(),
                    contentScale = if (square && item.type != "artist") ContentScale.Fit else ContentScale.Crop,
                )
                // Light white wash over the art while focused.
                if (focused) {
                    Box(Modifier.fillMaxSize().background(Color(0x14FFFFFF)))
                }
                // Square music art gets no corner badge; other items get the watched check or the
                // badge chosen by ShowRules.
                if (watched && !square) {
                    FgWatchedCheck(Modifier.align(Alignment.TopEnd).padding(6.dp))
                } else if (!square) {
                    PosterCornerBadge(item, Modifier.align(Alignment.TopEnd).padding(6.dp))
                }
                if (progress > 0f) {
                    FgProgressBar(
                        progress,
                        Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 6.dp),
                    )
                }
            }
            // artworkOnly drops the spacer, title and caption, leaving just the art.
            if (!artworkOnly) {
                Spacer(Modifier.height(8.dp))
                Text(
                    headline,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = true,
                    maxLines = 2,
                    style = FgType.label.copy(
                        fontWeight = if (focused) FontWeight.SemiBold else FontWeight.Medium,
                        lineHeight = 19.sp,
                        lineBreak = LineBreak.Simple.copy(wordBreak = LineBreak.WordBreak.Phrase),
                        hyphens = Hyphens.None,
                    ),
                )
                if (caption.isNotBlank()) {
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
}

/**
 * Text chip on a glass surface; the active chip shows full white text, others about 70% white.
 */
@Composable
fun NavChip(
    label: String,
    active: Boolean,
    onClick: () -> Unit,
) {
    GlassFocusSurface(
        onClick = onClick,
        cornerRadius = 14.dp,
    ) {
        Text(
            label,
            Modifier.padding(horizontal = 18.dp, vertical = 10.dp),
            style = Type.meta.copy(color = if (active) Color.White else Color(0xB3FFFFFF)),
        )
    }
}

/**
 * Pill-shaped navigation entry with an icon and an optional label. A given requester is attached,
 * and Down moves to LocalNavDown when one is provided; focus brightens the icon and label and
 * calls onFocus.
 */
@Composable
fun NavEntry(
    icon: ImageVector,
    label: String?,
    active: Boolean,
    bitmap: Bitmap? = null,
    onClick: () -> Unit,
    focusRequester: FocusRequester? = null,
    onFocus: (() -> Unit)? = null
) {
    var focused by remember { mutableStateOf(false) }
    val navDown = LocalNavDown.current
    var m: Modifier = Modifier
    if (focusRequester != null) m = m.focusRequester(focusRequester)
    val focusModifier = m.focusProperties {
        if (navDown != null) down = navDown
    }
    GlassFocusSurface(
        onClick,
        focusModifier,
        999.dp,
        { f ->
            focused = f
            if (f && onFocus != null) onFocus()
        },
    ) {
        Box(
            modifier = Modifier
                .height(30.dp)
                .background(
                    // Pill background: brighter when active, dimmer when only focused.
                    if (active) Color(0x22FFFFFF)
                    else if (focused) Color(0x18FFFFFF)
                    else Color.Transparent,
                    RoundedCornerShape(999.dp)
                )
                .padding(horizontal = 6.dp),
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier.fillMaxHeight(),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon takes the label as its description; icon-only entries pass null.
                Icon(icon, label, Modifier.size(16.dp), if (focused) Color.White else FgMut)
                if (!label.isNullOrBlank()) {
                    Text(
                        label,
                        maxLines = 1,
                        style = Type.meta.copy(
                            color = if (focused) Color.White else FgMut,
                            fontSize = 12.sp,
                            fontWeight = if (focused) FontWeight.SemiBold else FontWeight.Medium
                        )
                    )
                }
            }
        }
    }
}

/**
 * Icon-only NavEntry with no requester or focus callback.
 */
@Composable
fun NavIcon(
    icon: ImageVector,
    active: Boolean,
    bitmap: Bitmap? = null,
    onClick: () -> Unit
) {
    NavEntry(icon, null, active, bitmap, onClick)
}

/**
 * Now Playing entry bound to the mini player: it uses link.nav as its requester, and Down goes to
 * link.pill. Clicking runs link.onOpen; onOpen is called when the entry gains focus, not when it
 * is clicked.
 */
@Composable
fun NowPlayingNavEntry(
    link: MiniPlayerLink,
    onOpen: () -> Unit = {}
) {
    var focused by remember { mutableStateOf(false) }
    val openAction = link.onOpen
    val navModifier = Modifier
        .focusRequester(link.nav)
        .focusProperties { down = link.pill }
        .semantics { contentDescription = "Now Playing" }
    GlassFocusSurface(
        openAction,
        navModifier,
        999.dp,
        { f ->
            focused = f
            if (f) onOpen()
        },
    ) {
        Box(
            modifier = Modifier
                .height(30.dp)
                .background(
                    if (focused) Color(0x18FFFFFF) else Color.Transparent,
                    RoundedCornerShape(999.dp)
                )
                .padding(horizontal = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Filled.GraphicEq, null, Modifier.size(20.dp), Color(0xFF8FE3FF))
        }
    }
}

/**
 * TopBar wired directly to AppViewModel; search opens with "all", and Movies and the generic
 * library entry both load movies.
 */
@Composable
fun TopBar(
    state: UiState,
    model: AppViewModel,
    bitmap: Bitmap? = null,
) {
    TopBar(
        state = state,
        bitmap = bitmap,
        onHome = { model.goHome() },
        onSearch = { model.openSearch("all") },
        onLive = { model.loadLive() },
        onMusic = { model.loadMusic() },
        onMovies = { model.loadMovies() },
        onSettings = { model.go(Dest.Settings) },
        onAbout = { model.go(Dest.About) },
        onReport = { model.go(Dest.Report) },
        onMovieLibrary = { model.loadMovies() },
        onShowLibrary = { model.loadShows() },
        onLibrary = { key -> model.loadLibrary(key) },
    )
}

/**
 * The top navigation bar every screen draws above its content; [TopBarSectionContent] is its
 * body. [onMovies] is the generic library entry, [onMovieLibrary]/[onShowLibrary] the Movies and
 * TV Shows entries and [onLibrary] opens one section by key. [navFocus] sits on Home, Down from
 * the bar goes to [downFocus], and [onFocusEnter] runs when an entry gains focus.
 */
@Composable
fun TopBar(
    state: UiState,
    bitmap: Bitmap? = null,
    activeKey: String? = state.selectedSectionKey,
    alpha: Float = 1f,
    onHome: () -> Unit,
    onSearch: () -> Unit,
    onLive: () -> Unit,
    onMusic: () -> Unit,
    onMovies: () -> Unit,
    onSettings: () -> Unit,
    onAbout: () -> Unit,
    onReport: () -> Unit = {},
    onMovieLibrary: (() -> Unit)? = null,
    onShowLibrary: (() -> Unit)? = null,
    onLibrary: ((String) -> Unit)? = null,
    libActive: Boolean = state.dest == Dest.Library,
    onFocusInside: (Boolean) -> Unit = {},
    navFocus: FocusRequester? = null,
    downFocus: FocusRequester? = null,
    moviesFocus: FocusRequester? = null,
    showsFocus: FocusRequester? = null,
    musicFocus: FocusRequester? = null,
    onFocusEnter: () -> Unit = {},
) {
    // Pre-roll and personal libraries stay out of the menu unless the user keeps a hidden list.
    fun menuVisible(section: PlexSection): Boolean {
        if (section.key in state.menuHiddenLibraries) return false
        val title = section.title.lowercase()
        return !title.contains("preroll") && title != "personal" && !title.contains("personal media") ||
            state.menuHiddenLibraries.isNotEmpty() && section.key !in state.menuHiddenLibraries
    }
    // Refreshed every 30 s, so the minute shown can trail the real time by up to 30 s.
    val clock = remember { mutableStateOf(currentClock()) }
    LaunchedEffect(Unit) {
        while (true) {
            delay(30_000L)
            clock.value = currentClock()
        }
    }
    // Hidden sections are filtered out first; the remaining ones are then split into movie and
    // show sections for their menus.
    val sections = state.sections.filter { menuVisible(it) }
    // The alpha applies to the whole bar, so HomeScreen's fade also hides its pill and clock.
    Box(Modifier.alpha(alpha)) {
        // Every NavEntry inside reads downFocus through LocalNavDown, so Down from any entry lands
        // in the content below.
        CompositionLocalProvider(LocalNavDown provides downFocus) {
            // TopBarSectionContent returns a composable function that is invoked at once with the
            // prepared sections and callbacks.
            TopBarSectionContent(
                onFocusInside, state, bitmap, onHome, navFocus, onFocusEnter, onSearch,
                sections.filter { it.type == "movie" }, libActive, activeKey, onMovieLibrary, onMovies,
                moviesFocus, sections.filter { it.type == "show" }, onShowLibrary, showsFocus, onLive,
                onMusic, musicFocus, onLibrary, onSettings, onAbout, clock,
            )()
        }
    }
}

/**
 * Pill button: filled or focused pills use the pill colours, others a translucent violet with
 * white text. forceFocused draws the focused look without real focus, and onFocusChanged receives
 * only real focus.
 */
@Composable
fun PillButton(
    label: String,
    filled: Boolean,
    icon: ImageVector? = null,
    big: Boolean = true,
    compact: Boolean = false,
    onFocusChanged: ((Boolean) -> Unit)? = null,
    focusRequester: FocusRequester? = null,
    forceFocused: Boolean = false,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    GlassFocusSurface(
        onClick = onClick,
        modifier = modifier
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged {
                // forceFocused is folded in here, but it is also checked directly below, so the
                // look follows it even before any focus event.
                focused = it.isFocused || forceFocused
                onFocusChanged?.invoke(it.isFocused)
            },
        cornerRadius = 999.dp,
        focusedScale = 1.0f,
    ) {
        val active = focused || forceFocused
        val highlighted = filled || active
        val background = if (highlighted) FgPill else Color(0xCC2A2448)
        val textColor = if (highlighted) FgPillTxt else Color.White
        // Compact or small pills are 44 dp tall, otherwise 56 dp; compact also removes the 148 dp
        // minimum width and narrows the padding.
        val height = if (compact || !big) 44.dp else 56.dp
        Row(
            Modifier
                .heightIn(min = height)
                .height(height)
                .widthIn(min = if (compact) 0.dp else 148.dp)
                .background(background, RoundedCornerShape(999.dp))
                .then(
                    if (filled && !active) Modifier.border(2.dp, Color(0x330A0820), RoundedCornerShape(999.dp))
                    else Modifier
                )
                .padding(horizontal = if (compact) 16.dp else 28.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) {
                Icon(icon, null, Modifier.size(22.dp), tint = textColor)
                Spacer(Modifier.width(10.dp))
            }
            Text(
                label,
                color = textColor,
                style = (if (highlighted) Type.pill else Type.pillGhost).copy(color = textColor),
            )
        }
    }
}

@Composable
fun PosterCornerBadge(item: PlexItem, modifier: Modifier = Modifier) {
    // The badge comes from ShowRules: nothing, a watched check, or a count circle.
    when (val badge = ShowRules.badge(item)) {
        PosterBadge.None -> {}
        PosterBadge.Watched -> FgWatchedCheck(modifier)
        is PosterBadge.Count -> {
            Box(
                modifier
                    .height(22.dp)
                    .widthIn(min = 22.dp)
                    .background(Color(0xEE1B1B2F), CircleShape)
                    .padding(horizontal = 5.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Counts above 99 print "99+", so a count of 150 shows "99+" and keeps the circle
                // small.
                Text(
                    if (badge.n > 99) "99+" else badge.n.toString(),
                    style = Type.meta.copy(color = Color.White, fontSize = 11.sp),
                )
            }
        }
    }
}

/**
 * Frosted prompt for an app update. With no progress it offers "Update now" and "Later"; during a
 * download it shows percent text and a bar; at 1.0 or more it reads "Opening installer…".
 */
@Composable
fun UpdateAvailablePrompt(
    versionName: String,
    progress: Float?,
    onUpdateNow: () -> Unit,
    onLater: () -> Unit,
    modifier: Modifier = Modifier
) {
    val updateFocus = remember { FocusRequester() }
    // Put focus on the update button while no download is running
    LaunchedEffect(versionName, progress == null) {
        if (progress == null) {
            runCatching { updateFocus.requestFocus() }
        }
    }
    FrostedPanel(
        modifier
            .widthIn(max = 720.dp)
            .fillMaxWidth(0.55f)
            .background(Color(0xD9101426), RoundedCornerShape(28.dp)),
        28.dp,
        true
    ) {
        Column(Modifier.padding(horizontal = 28.dp, vertical = 22.dp)) {
            Text(
                "Update available: $versionName",
                style = Type.title.copy(fontSize = 26.sp)
            )
            Spacer(Modifier.height(8.dp))
            if (progress != null) {
                // For example, progress 0.42 prints "Downloading… 42%"; the percentage is
                // truncated, not rounded.
                Text(
                    if (progress >= 1f) "Opening installer\u2026"
                    else "Downloading\u2026 ${(progress * 100).toInt()}%",
                    style = Type.meta
                )
                Spacer(Modifier.height(12.dp))
                // Progress track with the filled part on top
                Box(
                    Modifier
                        .fillMaxWidth(1f)
                        .height(8.dp)
                        .background(Color(0x33FFFFFF), RoundedCornerShape(99.dp))
                ) {
                    // The fill is clamped to 0..1, so a value above 1 never overflows the track.
                    Box(
                        Modifier
                            .fillMaxWidth(progress.coerceIn(0f, 1f))
                            .fillMaxHeight()
                            .background(Color.White, RoundedCornerShape(99.dp))
                    )
                }
            } else {
                Text(
                    "A newer TV build is ready. Update now installs with one tap.",
                    style = Type.body
                )
                Spacer(Modifier.height(16.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                    // Only "Update now" carries the requester, so it takes focus first.
                    GlassFocusSurface(onUpdateNow, Modifier.focusRequester(updateFocus), 999.dp) {
                        Text("Update now")
                    }
                    GlassFocusSurface(onLater, Modifier, 999.dp) {
                        Text("Later")
                    }
                }
            }
        }
    }
}

/**
 * Formats the current time as, e.g., "7:05 PM" in US format, with a new formatter on each call.
 */
private fun currentClock(): String {
    return SimpleDateFormat("h:mm a", Locale.US).format(Date())
}
