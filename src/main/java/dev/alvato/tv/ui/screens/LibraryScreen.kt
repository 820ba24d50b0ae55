/*
 * Renders a TV library browser: quick-filter chips, an optional genre chip row, a header for the
 * focused poster, a four-column poster grid with an optional letter jump bar, and a top bar, all
 * layered over the focused item's background art. The first LibraryScreen collects AppViewModel
 * state and wires its actions into the second overload, which keeps only focus and filter state of
 * its own. Focus moves between three levels (nav, filters, grid). Each focus change records the
 * level in levelState and reports it through a callback, and Back climbs the levels through
 * DpadPolicy.libraryBack. Effects keyed on the posters and on the focus-request flags scroll or
 * wait briefly before calling requestFocus. lastGridIndex, focusedIndexState and levelState are
 * shared with the grid's key and focus handlers.
 */
package dev.alvato.tv.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.Dest
import dev.alvato.tv.UiState
import dev.alvato.tv.data.JumpIndex
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.DpadPolicy
import dev.alvato.tv.ui.FgAsyncImage
import dev.alvato.tv.ui.TvSafe
import dev.alvato.tv.ui.components.AuroraOverlay
import dev.alvato.tv.ui.components.ErrorPanel
import dev.alvato.tv.ui.components.FgChip
import dev.alvato.tv.ui.components.FgFocusable
import dev.alvato.tv.ui.components.FgJumpBar
import dev.alvato.tv.ui.components.GlassLoadingGrid
import dev.alvato.tv.ui.components.LoadingPanel
import dev.alvato.tv.ui.paletteLift
import dev.alvato.tv.ui.rememberArtTint
import dev.alvato.tv.ui.theme.Type
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Sets both the grid's fixed column count and the column count of the loading placeholder grid, so
 * the two always match.
 */
private const val LibraryColumns = 4

/**
 * These labels are matched as literal strings in the filter callback and in the quickFilter
 * initialiser, so renaming one means changing every match. The list order is the chip order, and
 * the chip at index 0 is the one that gets filterFocus.
 */
val QuickFilters = listOf("Search", "All", "Recently Added", "Genre")

/** Show libraries have no genre filter. */
fun quickFiltersFor(sectionType: String?): List<String> =
    if (sectionType == "show") QuickFilters - "Genre" else QuickFilters

/**
 * Binds the view model into the stateless overload. The filter labels become sort calls: "All"
 * sets titleSort:asc, "Recently Added" sets addedAt:desc, and a genre pick keeps titleSort:asc
 * with the genre id. "Search" opens search scoped to the selected section's type ("show" or
 * "movie"), or "all" when the type is anything else or no section matches. "Genre" makes no
 * view-model call; it only flips the local chip so the genre row appears.
 */
@Composable
fun LibraryScreen(st: UiState, vm: AppViewModel) {
    // The collected libraryJump value is turned into the two focus-request flags. After either
    // effect has moved focus, it calls onNavFocused, which is wired here to consumeLibraryJump.
    val jump by vm.libraryJump.collectAsState()
    LibraryScreen(
        st = st,
        onOpen = vm::openItem,
        onLoadMore = vm::loadMoreLibrary,
        onLive = vm::loadLive,
        onMusic = vm::loadMusic,
        focusPosterId = st.libraryFocusId,
        requestNavFocus = jump == DpadPolicy.LibraryLevel.Nav,
        requestFilterFocus = jump == DpadPolicy.LibraryLevel.Filters,
        onPosterFocused = vm::noteLibraryFocus,
        onRetry = { vm.loadLibrary() },
        onReport = { vm.go(Dest.Report) },
        onFilter = { label ->
            when (label) {
                "Search" -> vm.openSearch(
                    when (st.sections.firstOrNull { it.key == st.selectedSectionKey }?.type) {
                        "show" -> "show"
                        "movie" -> "movie"
                        else -> "all"
                    },
                )
                "All" -> vm.setLibFilter("titleSort:asc", null)
                "Genre" -> {}
                "Recently Added" -> vm.setLibFilter("addedAt:desc", null)
            }
        },
        onGenre = { id -> vm.setLibFilter("titleSort:asc", id) },
        onGoHome = { vm.goHome() },
        onSearch = { vm.openSearch("all") },
        onLibrary = { vm.loadMovies() },
        onSettings = { vm.go(Dest.Settings) },
        onAbout = { vm.go(Dest.About) },
        onReportNav = { vm.go(Dest.Report) },
        onMovies = { vm.loadMovies() },
        onShows = { vm.loadShows() },
        onSection = { key -> vm.loadLibrary(key) },
        onJump = { l -> vm.jumpLibraryToLetter(l) },
        onNavFocused = { vm.consumeLibraryJump() },
        onFiltersLevel = { vm.noteLibraryLevel(DpadPolicy.LibraryLevel.Filters) },
        onGridLevel = { vm.noteLibraryLevel(DpadPolicy.LibraryLevel.Grid) },
        onNavLevel = { vm.noteLibraryLevel(DpadPolicy.LibraryLevel.Nav) },
    )
}

/**
 * Stateless overload. Every action arrives as a callback, and focus targets arrive as a poster id
 * or index plus two request flags. The optional section callbacks fall back to onLibrary when they
 * are null.
 */
@Composable
fun LibraryScreen(
    st: UiState,
    onOpen: (PlexItem) -> Unit,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
    onReport: () -> Unit,
    onFilter: (String) -> Unit,
    onGenre: (String) -> Unit = {},
    onGoHome: () -> Unit,
    onSearch: () -> Unit,
    onLive: () -> Unit,
    onMusic: () -> Unit,
    onLibrary: () -> Unit,
    onSettings: () -> Unit,
    onAbout: () -> Unit,
    onReportNav: () -> Unit,
    onMovies: (() -> Unit)? = null,
    onShows: (() -> Unit)? = null,
    onSection: ((String) -> Unit)? = null,
    initialFilter: String? = null,
    focusPosterIndex: Int = -1,
    focusPosterId: String? = null,
    onJump: (String) -> Unit = {},
    requestNavFocus: Boolean = false,
    requestFilterFocus: Boolean = false,
    onNavFocused: () -> Unit = {},
    onFiltersLevel: () -> Unit = {},
    onGridLevel: () -> Unit = {},
    onNavLevel: () -> Unit = {},
    onPosterFocused: (String, Int) -> Unit = { _, _ -> },
    topBarStatus: String? = null,
    aurora: Boolean = false,
) {
    // Which chip shows as selected is derived from the state and rebuilt whenever libSort,
    // initialFilter or genreId changes. initialFilter wins if set. Otherwise a genre id gives
    // "Genre", a sort starting with titleSort gives "All", and anything else gives "Recently
    // Added" (for example, addedAt:desc gives "Recently Added"). A chip click writes the label
    // here straight away, so the highlight moves before the view model answers.
    var quickFilter by remember(st.libSort, initialFilter, st.genreId) {
        mutableStateOf(
            initialFilter ?: if (st.genreId != null) {
                "Genre"
            } else if (st.libSort.startsWith("titleSort")) {
                "All"
            } else {
                "Recently Added"
            },
        )
    }
    val genreFocus = remember { FocusRequester() }
    // The genre row appears only once genres are loaded. With the Genre chip selected but an empty
    // list, no row is drawn and Down from the chips goes to the grid.
    val showGenres = quickFilter == "Genre" && st.genres.isNotEmpty()
    // Kept as a State object, not just a delegate, so GridFocusHandler can write it. The header
    // text, background art, jump-bar letter and post-jump refocus all read it.
    val focusedIndexState = remember { mutableStateOf(focusPosterIndex) }
    var focusedIndex by focusedIndexState
    val posters = remember(st.libraryItems, quickFilter) { st.libraryItems }
    val ids = posters.map { it.id }
    // One requester per poster, rebuilt whenever the id list changes, so focusRequesters[i] always
    // belongs to posters[i] and to grid item i.
    val focusRequesters = remember(ids) { List(posters.size) { FocusRequester() } }
    val topBarFocus = remember { FocusRequester() }
    val libraryNav = remember { FocusRequester() }
    val filterFocus = remember { FocusRequester() }
    val genreChipFocus = remember { FocusRequester() }
    val jumpBarFocus = remember { FocusRequester() }
    var jumpBarFocused by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val sectionType = st.sections.firstOrNull { it.key == st.selectedSectionKey }?.type
    // Shared as a State object with GridFocusHandler. BackHandler reads it to decide where Back
    // goes.
    val levelState = remember { mutableStateOf(DpadPolicy.LibraryLevel.Grid) }
    var level by levelState

    // Back walks up grid -> filters -> nav before leaving the screen.
    BackHandler {
        // DpadPolicy decides the action for the current level. ToFilters lands on the active genre
        // chip when the genre row is shown, and otherwise on the first filter chip. Each
        // requestFocus is wrapped in runCatching because Compose throws if the requester is not
        // attached to a laid-out node.
        when (DpadPolicy.libraryBack(level)) {
            DpadPolicy.LibraryBack.ToFilters -> runCatching {
                if (quickFilter == "Genre" && st.genres.isNotEmpty()) {
                    genreFocus.requestFocus()
                } else {
                    filterFocus.requestFocus()
                }
            }
            DpadPolicy.LibraryBack.ToNav -> runCatching { libraryNav.requestFocus() }
            DpadPolicy.LibraryBack.GoHome -> onGoHome()
        }
    }

    val gridState = rememberLazyGridState()
    // A one-element array, so the handlers can record the last focused grid index without causing
    // a recomposition. It is passed into both GridKeyHandler and GridFocusHandler.
    val lastGridIndex = remember { intArrayOf(0) }

    // Entry point into the grid: the last focused poster if still visible, else the first visible one.
    fun gridEntry(): FocusRequester? {
        if (focusRequesters.isEmpty()) return null
        val visible = gridState.layoutInfo.visibleItemsInfo
            .map { it.index }
            .filter { it >= 0 && it < focusRequesters.size }
        var index = lastGridIndex[0]
        if (!visible.contains(index)) {
            index = visible.firstOrNull() ?: return null
        }
        return focusRequesters[index]
    }

    // Restores poster focus. The id wins when it is found in the list, otherwise the index is
    // used, and the target is clamped to the list. For example, with 30 posters, no id and
    // focusPosterIndex 45, focus goes to 29. The grid scrolls first so the item gets composed, and
    // the 48 ms delay gives its requester time to attach before the focus request.
    LaunchedEffect(posters, focusPosterIndex, focusPosterId) {
        var target = -1
        if (focusPosterId != null) target = posters.indexOfFirst { it.id == focusPosterId }
        if (target < 0) target = focusPosterIndex
        if (target < 0 || focusRequesters.isEmpty()) return@LaunchedEffect
        val index = target.coerceIn(0, focusRequesters.lastIndex)
        runCatching { gridState.scrollToItem(index) }
        delay(48)
        runCatching { focusRequesters[index].requestFocus() }
    }
    // Runs only when the flag turns true. The short delay lets the top bar attach libraryNav;
    // onNavFocused is then called whether or not the request succeeded.
    LaunchedEffect(requestNavFocus) {
        if (!requestNavFocus) return@LaunchedEffect
        delay(32)
        runCatching { libraryNav.requestFocus() }
        onNavFocused()
    }
    // Same pattern as the nav request, but it targets the first filter chip. It reports through
    // the same onNavFocused callback.
    LaunchedEffect(requestFilterFocus) {
        if (!requestFilterFocus) return@LaunchedEffect
        delay(32)
        runCatching { filterFocus.requestFocus() }
        onNavFocused()
    }

    // This is null while focusedIndex is -1 or past the end of a shrunk list, and in that case no
    // art or header is drawn.
    val focusedItem = posters.getOrNull(focusedIndex)
    // The background tries art, then thumb, then still. The grid cards use a different order.
    val art = focusedItem?.let { it.art ?: it.thumb ?: it.still }

    Box(Modifier.fillMaxSize().background(Color(0xFF07061A))) {
        // The background is built in three layers: the full-screen art, a translucent dark scrim
        // over it, and a radial glow in the art's tint at 28% alpha. A blank URL skips all three.
        if (art != null && !art.isBlank()) {
            FgAsyncImage(art, 1920, 1080, Modifier.fillMaxSize())
            Box(Modifier.fillMaxSize().background(Color(0xAA07061A)))
            val tint = rememberArtTint(art)
            Box(
                Modifier.fillMaxSize().background(
                    Brush.radialGradient(listOf(tint.copy(alpha = 0.28f), Color.Transparent), radius = 900f),
                ),
            )
        }
        AuroraOverlay(aurora, 0.85f, Modifier.fillMaxSize())
        Column(Modifier.fillMaxSize().padding(top = 42.dp)) {
            // The full-screen loader appears only while there is nothing else to show. In Genre
            // mode it is skipped, so the chip rows stay reachable during a genre reload.
            if (st.loading && posters.isEmpty() && st.genres.isEmpty() && quickFilter != "Genre") {
                LoadingPanel()
            } else if (st.error != null && posters.isEmpty()) {
                ErrorPanel(st.error!!, onRetry, onReport)
            } else {
                Column(Modifier.fillMaxSize().padding(horizontal = TvSafe.horizontal())) {
                    val filterRow = rememberLazyListState()
                    val listScope = rememberCoroutineScope()
                    LazyRow(
                        modifier = Modifier.padding(top = 8.dp, bottom = 12.dp),
                        state = filterRow,
                        contentPadding = PaddingValues(4.dp, 12.dp, 36.dp, 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // Show sections drop the "Genre" chip, so chip indices can differ between
                        // section types. "Search" stays at index 0 either way.
                        val filters = quickFiltersFor(sectionType)
                        itemsIndexed(filters) { index, label ->
                            DpadClickChip(
                                label = label,
                                selected = label == quickFilter,
                                onClick = {
                                    quickFilter = label
                                    onFilter(label)
                                },
                                onFocusedChanged = { focused ->
                                    if (focused) {
                                        // Focusing a chip marks the Filters level for Back,
                                        // reports it upward, and scrolls that chip into view
                                        // inside the row.
                                        level = DpadPolicy.LibraryLevel.Filters
                                        onFiltersLevel()
                                        listScope.launch { runCatching { filterRow.animateScrollToItem(index) } }
                                    }
                                },
                                modifier = Modifier
                                    .then(if (index == 0) Modifier.focusRequester(filterFocus) else Modifier)
                                    .then(if (label == "Genre") Modifier.focusRequester(genreChipFocus) else Modifier)
                                    .focusProperties {
                                        up = libraryNav
                                        // Up always goes to the current library's nav entry. Down
                                        // goes to the active genre chip when the genre row is
                                        // shown, otherwise to gridEntry(), and Default lets
                                        // Compose choose when the grid has nothing visible.
                                        down = if (showGenres) genreFocus else gridEntry() ?: FocusRequester.Default
                                    },
                            )
                        }
                    }
                    if (showGenres) {
                        val genreRow = rememberLazyListState()
                        // If genreId is null or not in the list, index 0 is used instead. The
                        // first genre then shows as selected and receives genreFocus.
                        val activeGenre = st.genres.indexOfFirst { it.first == st.genreId }.let { if (it < 0) 0 else it }
                        // Scrolls the genre row so the active genre is visible whenever that index
                        // changes.
                        LaunchedEffect(activeGenre) {
                            runCatching { genreRow.scrollToItem(activeGenre) }
                        }
                        LazyRow(
                            modifier = Modifier.testTag("genreRow"),
                            state = genreRow,
                            contentPadding = PaddingValues(4.dp, 2.dp, 36.dp, 10.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Keyed by genre id so chip identity survives a list reorder. Clicks
                            // pass that id to onGenre.
                            itemsIndexed(st.genres, key = { _, g -> g.first }) { index, genre ->
                                DpadClickChip(
                                    label = genre.second,
                                    selected = index == activeGenre,
                                    onClick = { onGenre(genre.first) },
                                    onFocusedChanged = { focused ->
                                        if (focused) {
                                            level = DpadPolicy.LibraryLevel.Filters
                                            onFiltersLevel()
                                        }
                                    },
                                    modifier = Modifier
                                        .then(if (index == activeGenre) Modifier.focusRequester(genreFocus) else Modifier)
                                        .focusProperties {
                                            // Up from any genre chip returns to the "Genre" chip,
                                            // not to whichever chip sits above it.
                                            up = genreChipFocus
                                            down = gridEntry() ?: FocusRequester.Default
                                        },
                                )
                            }
                        }
                    }
                    // The header follows the focused poster. It uses the show title when one is
                    // set, so episodes show their series name.
                    val current = posters.getOrNull(focusedIndex)
                    if (current != null) {
                        Text(
                            current.showTitle ?: current.title,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = Type.section,
                        )
                        // Missing parts are dropped before joining. For example, year 2019, no
                        // seasonEpisode and first genre "Drama" give "2019 · Drama". If all three
                        // are null, the line is skipped.
                        val meta = listOfNotNull(
                            current.year?.toString(),
                            current.seasonEpisode,
                            current.genres.firstOrNull(),
                        ).joinToString(" · ")
                        if (meta.isNotBlank()) {
                            Text(meta, maxLines = 1, style = Type.meta)
                        }
                        Spacer(Modifier.height(8.dp))
                    }
                    // While the first page is loading, this shows one placeholder row of four 2:3
                    // tiles, labelled by section type.
                    if (posters.isEmpty() && st.loading) {
                        GlassLoadingGrid(
                            "Loading " + (if (sectionType == "show") "TV shows" else "movies") + "…",
                            LibraryColumns,
                            1,
                            2f / 3f,
                        )
                    } else if (posters.isEmpty() && st.error == null) {
                        // The empty text tells an empty library apart from an active genre or
                        // unwatched filter that matched nothing.
                        Text(
                            if (st.genreId == null && !st.libUnwatched) "Nothing in this library yet." else "Nothing matches this filter.",
                            Modifier.padding(start = 4.dp, top = 12.dp),
                            style = Type.body,
                        )
                    }
                    // The jump bar needs both letters and posters. Because the posters must be
                    // non-empty, the refocus code below always has at least one requester.
                    val showJumpBar = st.jumpLetters.isNotEmpty() && posters.isNotEmpty()
                    Row(Modifier.fillMaxSize()) {
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(LibraryColumns),
                            modifier = Modifier.testTag("libraryGrid").weight(1f).fillMaxHeight().padding(bottom = 24.dp),
                            state = gridState,
                            contentPadding = PaddingValues(horizontal = TvSafe.focusGutter, vertical = TvSafe.focusGutter),
                            verticalArrangement = Arrangement.spacedBy(22.dp),
                            horizontalArrangement = Arrangement.spacedBy(18.dp),
                        ) {
                            // Keyed by item id. The index passed to both handlers lines up with
                            // focusRequesters and lastGridIndex.
                            itemsIndexed(posters, key = { _, item -> item.id }) { index, item ->
                                PlexPosterCard(
                                    item = item,
                                    onClick = { onOpen(item) },
                                    modifier = Modifier
                                        .focusRequester(focusRequesters[index])
                                        // Right on the right edge goes to the jump bar, Up from the
                                        // first row to the genre row or the chips, Up/Down by a row.
                                        .onKeyEvent(
                                            GridKeyHandler(
                                                showJumpBar, index, posters, lastGridIndex, this, scope, jumpBarFocus,
                                                showGenres, genreFocus, filterFocus, gridState, focusRequesters,
                                            )::invoke,
                                        )
                                        // Drives the header text, background art and grid entry
                                        // point, and loads more near the tail.
                                        .onFocusChanged(
                                            GridFocusHandler(
                                                lastGridIndex, index, onGridLevel, onPosterFocused, item, posters,
                                                onLoadMore, focusedIndexState, levelState,
                                            )::invoke,
                                        ),
                                )
                            }
                        }
                        if (showJumpBar) {
                            Spacer(Modifier.width(6.dp))
                            // The jump bar highlights the letter that JumpIndex.letterOf gives for
                            // the focused poster's title.
                            val currentLetter = posters.getOrNull(focusedIndex)?.let { JumpIndex.letterOf(it.title) }
                            FgJumpBar(
                                st.jumpLetters,
                                jumpBarFocus,
                                { l ->
                                    onJump(l)
                                    // If the jump bar still holds focus after 700 ms, focus returns
                                    // to the grid tile at the focused index (clamped to the list).
                                    scope.launch {
                                        delay(700)
                                        if (jumpBarFocused) {
                                            // focusedIndex is read after the delay, so if a poster
                                            // has taken focus during those 700 ms, its newer index
                                            // is used.
                                            runCatching { focusRequesters[focusedIndex.coerceIn(0, focusRequesters.lastIndex)].requestFocus() }
                                        }
                                    }
                                },
                                { runCatching { (gridEntry() ?: filterFocus).requestFocus() } },
                                Modifier
                                    .padding(top = 8.dp, bottom = 28.dp)
                                    .onFocusChanged { jumpBarFocused = it.hasFocus },
                                currentLetter,
                            )
                        }
                    }
                }
            }
        }
        // The top bar is drawn last, so it sits above the content in the Box. libraryNav is
        // attached to the Movies entry or the Shows entry depending on the section type, so Up
        // from the chips lands on the tab for the current library. Down returns to the first
        // filter chip.
        TopBar(
            st,
            onHome = onGoHome,
            onSearch = onSearch,
            onLive = onLive,
            onMusic = onMusic,
            onMovies = onMovies ?: onLibrary,
            onSettings = onSettings,
            onAbout = onAbout,
            onReport = onReportNav,
            onMovieLibrary = onMovies ?: onLibrary,
            onShowLibrary = onShows ?: onLibrary,
            onLibrary = onSection,
            navFocus = topBarFocus,
            downFocus = filterFocus,
            moviesFocus = if (sectionType != "show") libraryNav else null,
            showsFocus = if (sectionType == "show") libraryNav else null,
            onFocusEnter = {
                level = DpadPolicy.LibraryLevel.Nav
                onNavLevel()
            },
        )
    }
}

/** A library filter or genre chip. */
@Composable
private fun DpadClickChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    onFocusedChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Forwards to FgChip unchanged; the only reason for this wrapper is the parameter naming the
    // screen uses.
    FgChip(label, selected, modifier, onFocusChanged = onFocusedChanged, onClick = onClick)
}

/**
 * A 2:3 poster that lifts on focus with its art's tint. Only the focused card resolves art, trying
 * art, then thumb, then still.
 */
@Composable
fun PlexPosterCard(item: PlexItem, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The tint source is resolved only while the card has focus. Unfocused cards pass null, so
    // only the focused card looks up a tint.
    var focused by remember { mutableStateOf(false) }
    val tint = rememberArtTint(if (focused) item.art ?: item.thumb ?: item.still else null)
    FgFocusable(
        onClick = onClick,
        // Episodes are announced by their show title (when known); other types by their title.
        modifier = modifier.paletteLift(focused, tint).semantics {
            contentDescription = if (item.type == "episode") item.showTitle ?: item.title else item.title
        },
        cornerRadius = 16.dp,
        scale = 1.05f,
        focusedColor = Color.Transparent,
        onFocusChanged = { focused = it },
    ) {
        PosterContent(item)
    }
}

/**
 * The poster artwork plus its corner badge in a 2:3 frame. Episode tiles fall back to the still when
 * there is no thumb or art.
 */
@Composable
private fun PosterContent(item: PlexItem) {
    // Episodes are the only items allowed to fall back to the still.
    val isEpisode = item.type == "episode"
    Column(Modifier.fillMaxWidth()) {
        Box(
            modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0x22FFFFFF)),
        ) {
            // Grid cards try thumb before art, while the screen background tries art first. A
            // non-episode with neither thumb nor art gets a null URL, and the frame's faint fill
            // shows instead.
            val imageUrl = when {
                isEpisode -> item.thumb ?: item.art ?: item.still
                else -> item.thumb ?: item.art
            }
            // The requested 500×750 size keeps the same 2:3 ratio as the frame.
            FgAsyncImage(imageUrl, 500, 750, Modifier.fillMaxSize())
            // The badge is placed after the image in the same Box, so it draws on top, inset 6 dp
            // from the top-right corner.
            PosterCornerBadge(
                item,
                Modifier.align(Alignment.TopEnd).padding(6.dp),
            )
        }
    }
}
