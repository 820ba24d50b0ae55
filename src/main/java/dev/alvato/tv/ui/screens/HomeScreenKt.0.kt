package dev.alvato.tv.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.alvato.tv.UiState
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.LocalArt
import dev.alvato.tv.ui.components.ErrorPanel
import dev.alvato.tv.ui.components.FgFocusMemory
import dev.alvato.tv.ui.components.LoadingPanel
import dev.alvato.tv.ui.components.LocalFgFocusMemory
import dev.alvato.tv.ui.components.rememberBlurredBackdrop
import dev.alvato.tv.ui.rememberArtBitmap
import dev.alvato.tv.ui.rememberArtTint
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun HomeScreen(
    st: UiState,
    onGo: (String) -> Unit,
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
    onNavSelect: ((Int) -> Unit)? = null,
    onHome: (() -> Unit)? = null,
    accountName: String? = null,
    staticHero: Boolean = false,
    initialFocusRow: Int = -1,
    showBadge: Boolean = false,
    onProfile: () -> Unit = {},
    onProfileSelect: (String) -> Unit = {},
    scrollTopToken: Int = 0,
    onContextAction: ((PlexItem, (String?) -> Unit) -> Unit)? = null,
) {
    // With no hero list, a single hero item is used, and with neither the list is empty.
    val heroItems = st.heroItems.ifEmpty { st.hero?.let { listOf(it) } ?: emptyList() }
    // The first shelf whose title contains "continue" or "watch", ignoring case, becomes the
    // continue shelf, so a title such as "Watchlist" also matches; any later match stays among the
    // other rows.
    val continueRow = st.homeRows.firstOrNull {
        it.title.contains("continue", ignoreCase = true) || it.title.contains("watch", ignoreCase = true)
    }
    // The comparison is by identity, so only that exact row object is removed; when no continue
    // shelf exists, every row is kept.
    val otherRows = st.homeRows.filter { it !== continueRow }
    // Art takes priority over the thumbnail; both null leaves the hero without artwork.
    val heroArt = heroItems.firstOrNull()?.art ?: heroItems.firstOrNull()?.thumb
    val heroBitmap = rememberArtBitmap(heroArt, 960, 540)
    // Without a decoded bitmap, the blur works from the resolver's model when that is a plain string.
    val blurSource = if (heroBitmap == null) LocalArt.current.model(heroArt, 960, 540) as? String else null
    val backdrop = rememberBlurredBackdrop(blurSource, heroBitmap)
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val listFocus = remember { FocusRequester() }
    val rowCount = (if (continueRow != null) 1 else 0) + otherRows.size
    val topBarFocus = remember { FocusRequester() }
    val focusMemory = remember { FgFocusMemory() }
    // One requester per shelf, never fewer than one.
    val rowFocus = remember(rowCount) { List(maxOf(1, rowCount)) { FocusRequester() } }
    var contextTarget by remember { mutableStateOf<CwMenuTarget?>(null) }
    var menuBusy by remember { mutableStateOf(false) }
    var menuMessage by remember { mutableStateOf<String?>(null) }
    var restoreTarget by remember { mutableStateOf<CwMenuTarget?>(null) }

    // After the context menu closes, focus goes back to the shelves.
    LaunchedEffect(restoreTarget, rowCount) {
        if (restoreTarget == null || st.homeRows.isEmpty()) return@LaunchedEffect
        runCatching { listState.scrollToItem(0) }
        // Falls back to the list's own requester when no row requester exists; focus failures are
        // swallowed.
        runCatching { rowFocus.firstOrNull()?.requestFocus() ?: listFocus.requestFocus() }
        restoreTarget = null
    }

    LaunchedEffect(scrollTopToken) {
        // Zero means no scroll-to-top request; every later change of the token scrolls up and
        // refocuses the first shelf.
        if (scrollTopToken == 0) return@LaunchedEffect
        runCatching { listState.scrollToItem(0) }
        // 48 ms is about three frames at 60 Hz, leaving time after the scroll before the first
        // row's requester is asked for focus.
        delay(48L)
        runCatching { rowFocus.firstOrNull()?.requestFocus() }
    }

    // The top bar fades out once the list is scrolled past its first shelf.
    val topBarHidden by remember { derivedStateOf { listState.firstVisibleItemIndex > 0 } }
    val topBarAlpha by animateFloatAsState(if (topBarHidden) 0f else 1f, label = "topBarFade")
    var focusedHero by remember { mutableStateOf<PlexItem?>(null) }
    var heroShift by remember { mutableFloatStateOf(0f) }
    val heroParallax by animateFloatAsState(heroShift, tween(durationMillis = 480), label = "heroParallax")
    // The focused poster's art wins, then its thumbnail, then the first hero item's art.
    val heroArtRef = focusedHero?.art ?: focusedHero?.thumb ?: heroArt
    val heroTint = rememberArtTint(heroArtRef)

    Box(Modifier.fillMaxSize()) {
        FullBleedHeroLayer(heroItems, heroArtRef, heroParallax, heroTint, staticHero)
        Column(Modifier.fillMaxSize()) {
            // The loading panel replaces the shelves only while nothing is loaded; a reload with
            // rows present keeps them on screen.
            if ((st.loading || st.bootstrapping) && st.homeRows.isEmpty()) {
                LoadingPanel(st.status ?: "Loading your library\u2026")
            } else if (st.error != null && st.homeRows.isEmpty() && !st.loading && !st.bootstrapping) {
                ErrorPanel(st.error!!, onRetryHome, { onGo("settings") })
            } else {
                Column(Modifier.fillMaxSize()) {
                    HeroFeatured(
                        focusedHero ?: heroItems.firstOrNull(),
                        Modifier.fillMaxWidth().heightIn(max = 168.dp),
                    )
                    CompositionLocalProvider(LocalFgFocusMemory provides focusMemory) {
                        // The continue shelf, when present, is always the first shelf.
                        val shelves = listOfNotNull(continueRow) + otherRows
                        // A negative row asks for no initial focus, and getOrNull ignores an index
                        // past the last shelf.
                        LaunchedEffect(initialFocusRow) {
                            if (initialFocusRow >= 0) {
                                runCatching { rowFocus.getOrNull(initialFocusRow)?.requestFocus() }
                            }
                        }
                        LazyColumn(
                            state = listState,
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f)
                                .focusRequester(listFocus)
                                .focusProperties { up = topBarFocus },
                            contentPadding = PaddingValues(bottom = 48.dp),
                        ) {
                            itemsIndexed(shelves) { rowIndex, row ->
                                val isContinue = row === continueRow
                                Column(Modifier.fillMaxWidth().padding(top = 16.dp)) {
                                    BasicText(
                                        text = row.title,
                                        style = TextStyle(
                                            color = Color.White,
                                            fontSize = 20.sp,
                                            fontWeight = FontWeight.Bold,
                                        ),
                                        modifier = Modifier.padding(start = 48.dp, bottom = 8.dp),
                                    )
                                    LazyRow(
                                        modifier = Modifier.focusRequester(
                                            rowFocus[minOf(rowIndex, rowFocus.lastIndex)],
                                        ),
                                        contentPadding = PaddingValues(horizontal = 48.dp),
                                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                                    ) {
                                        items(row.items) { item ->
                                            val poster = rememberArtBitmap(item.thumb, 240, 360)
                                            Box(
                                                Modifier
                                                    .size(width = 160.dp, height = 240.dp)
                                                    .background(Color(0x33FFFFFF))
                                                    .onFocusChanged { fs ->
                                                        if (fs.isFocused) {
                                                            focusedHero = item
                                                            // Any shelf below the first shifts the hero fully
                                                            // (1f); the shift animates over 480 ms.
                                                            heroShift = if (rowIndex == 0) 0f else 1f
                                                            scope.launch {
                                                                // Scrolls the focused shelf to the top of the list,
                                                                // which also hides the top bar once the index passes
                                                                // 0.
                                                                runCatching { listState.animateScrollToItem(rowIndex) }
                                                            }
                                                        }
                                                    }
                                                    .combinedClickable(
                                                        onClick = { onOpen(item) },
                                                        onLongClick = if (isContinue) {
                                                            { contextTarget = CwMenuTarget(item) }
                                                        } else {
                                                            null
                                                        },
                                                    ),
                                            ) {
                                                // Without a decoded poster, only the translucent
                                                // placeholder box is drawn.
                                                if (poster != null) {
                                                    Image(
                                                        poster.asImageBitmap(),
                                                        contentDescription = null,
                                                        contentScale = ContentScale.Crop,
                                                        modifier = Modifier.fillMaxSize(),
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (st.error != null && st.homeRows.isNotEmpty()) {
                        ErrorPanel(st.error!!, onRetryHome, { onGo("settings") })
                    }
                }
            }
        }
        // Drawn after the content so it sits above the shelves within the Box.
        TopBar(
            st,
            backdrop,
            accountName,
            topBarAlpha,
            {
                // With no home handler, the screen navigates to "home" and then reloads its rows.
                if (onHome != null) {
                    onHome()
                } else {
                    onGo("home")
                    onRefreshHome()
                }
            },
            { onGo("search") },
            onLoadLive,
            onLoadMusic,
            onLoadMovies ?: onLoadLibrary,
            { onGo("library") },
            { onGo("live") },
            { onGo("settings") },
            onLoadMovies ?: onLoadLibrary,
            onLoadShows ?: onLoadLibrary,
            onNavSelect,
            showBadge,
            onProfile,
            onProfileSelect,
            listFocus,
            topBarFocus,
        )
        // The update scrim and prompt come after the top bar, so they cover it.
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
        // The context menu is drawn last, on top of every other layer.
        contextTarget?.let { target ->
            val closeMenu = {
                restoreTarget = target
                contextTarget = null
            }
            BackHandler(enabled = true) {
                if (!menuBusy) closeMenu()
            }
            CwContextMenu(target.item, menuBusy, menuMessage) {
                val action = onContextAction
                // With no action handler, the menu simply closes and focus is restored.
                if (action == null) {
                    restoreTarget = target
                    contextTarget = null
                } else {
                    // Busy stays true until the action calls back, and while it is set the back
                    // key cannot close the menu.
                    menuBusy = true
                    menuMessage = null
                    // The callback's null message means success, which closes the menu and
                    // restores focus; any other text keeps the menu open and shows it, with the
                    // busy flag cleared either way.
                    action(target.item) { message ->
                        menuBusy = false
                        if (message == null) {
                            restoreTarget = target
                            contextTarget = null
                        } else {
                            menuMessage = message
                        }
                    }
                }
            }
        }
    }
}
