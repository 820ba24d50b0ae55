/*
 * Renders the detail view for one media item: a full-screen backdrop with tint, aurora and scrims,
 * a hero column of logo or title, metadata, summary, cast and action buttons, and, when seasons or
 * episodes exist, a frosted panel with a strip of season chips above a paged episode list. The
 * first overload reads the view model's state, starts any pending deep play, and turns view model
 * calls and PlayerActivity intents into callbacks for the second overload. The second overload
 * draws everything from UiState alone. Playback always leaves through onPlay, and an offset in
 * seconds becomes a "start" extra in milliseconds. Focus goes to the play button after a short
 * wait unless an episode index is given, and the top bar hands focus down to the content row
 * through a shared focus group.
 */
package dev.alvato.tv.ui.screens

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.Dest
import dev.alvato.tv.UiState
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.player.PlayerActivity
import dev.alvato.tv.ui.FgAsyncImage
import dev.alvato.tv.ui.LocalArt
import dev.alvato.tv.ui.TvSafe
import dev.alvato.tv.ui.rememberArtBitmap
import dev.alvato.tv.ui.rememberArtTint
import dev.alvato.tv.ui.components.AuroraOverlay
import dev.alvato.tv.ui.components.FgFocusMemory
import dev.alvato.tv.ui.components.FgChip
import dev.alvato.tv.ui.components.FgEpisodeRow
import dev.alvato.tv.ui.components.FgInk
import dev.alvato.tv.ui.components.FgType
import dev.alvato.tv.ui.components.FrostedPanel
import dev.alvato.tv.ui.components.LocalFgFocusMemory
import dev.alvato.tv.ui.components.fgRestoreGroup
import dev.alvato.tv.ui.components.kenBurns
import dev.alvato.tv.ui.components.rememberBlurredBackdrop
import kotlinx.coroutines.delay

/**
 * Entry point that takes the view model. Playback callbacks build PlayerActivity intents here, and
 * the "demo" extra comes from st.demoMode in both launch paths.
 */
@Composable
fun DetailScreen(
    st: UiState,
    vm: AppViewModel,
) {
    val ctx = LocalContext.current
    // A pending deep-play request starts playback as soon as the matching detail is loaded.
    LaunchedEffect(st.deepPlayId, st.detail?.id) {
        val id = st.deepPlayId ?: return@LaunchedEffect
        val d = st.detail ?: return@LaunchedEffect
        // A detail for another item can still be on screen when the request arrives. That case
        // returns here, and the effect runs again once st.detail?.id changes to the requested id.
        if (d.id != id) return@LaunchedEffect
        // The request is consumed before the activity starts. The effect is keyed on
        // st.deepPlayId, so if consuming clears it, the rerun stops at the first guard instead of
        // opening a second player.
        vm.consumeDeepPlay()
        val intent =
            Intent(ctx, PlayerActivity::class.java).apply {
                putExtra("title", d.showTitle ?: d.title)
                putExtra("sub", d.seasonEpisode)
                putExtra("id", d.id)
                putExtra("demo", st.demoMode)
                // Offsets of 10 or less start from the beginning. Otherwise the offset is
                // multiplied by 1000 and truncated, so 95.5 becomes a "start" of 95500.
                if (d.viewOffset > 10) putExtra("start", (d.viewOffset * 1000).toLong())
            }
        ctx.startActivity(intent)
    }
    // This wrapper always passes reduceMotion false; the episode to focus is the one the view
    // model names (-1, none, when it is not in the loaded page).
    DetailScreen(
        st = st,
        onBack = { vm.onBackPressed() },
        onSelectSeason = vm::selectSeason,
        onToggleWatched = vm::toggleWatched,
        onLoadMoreEpisodes = vm::loadMoreEpisodes,
        onPlay = { id, title, sub, startSec ->
            val intent = Intent(ctx, PlayerActivity::class.java).apply {
                putExtra("title", title)
                putExtra("sub", sub)
                putExtra("id", id)
                putExtra("demo", st.demoMode)
                // A null startSec adds no "start" extra. A value of 42.25 becomes 42250.
                if (startSec != null) putExtra("start", (startSec * 1000).toLong())
            }
            ctx.startActivity(intent)
        },
        reduceMotion = false,
        focusEpisodeIndex = st.episodes.indexOfFirst { it.id == st.focusEpisodeId },
        onHome = { vm.goHome() },
        onSearch = { vm.openSearch("all") },
        onLoadLive = { vm.loadLive() },
        onLoadMusic = { vm.loadMusic() },
        onLoadMovieSection = { vm.loadMovies() },
        onSettings = { vm.go(Dest.Settings) },
        onAbout = { vm.go(Dest.About) },
        onReport = { vm.go(Dest.Report) },
        onLoadMovies = { vm.loadMovies() },
        onLoadShows = { vm.loadShows() },
        onLibrary = { key -> vm.loadLibrary(key) },
    )
}

/**
 * Stateless overload. It draws nothing unless st.detail is set, and callbacks left out default to
 * no-ops, except onHome, which defaults to onBack. forcePlayFocus and forceSeasonId request focus
 * on the play button and mark a season chip as focused without any user input.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DetailScreen(
    st: UiState,
    onBack: () -> Unit,
    onSelectSeason: (PlexItem) -> Unit,
    onToggleWatched: (PlexItem) -> Unit,
    onLoadMoreEpisodes: () -> Unit,
    onPlay: (id: String, title: String, sub: String?, startSec: Double?) -> Unit,
    reduceMotion: Boolean = false,
    topBarQuery: String? = null,
    focusEpisodeIndex: Int = -1,
    onHome: () -> Unit = onBack,
    onSearch: () -> Unit = {},
    onLoadLive: () -> Unit = {},
    onLoadMusic: () -> Unit = {},
    onLoadMovieSection: () -> Unit = {},
    onSettings: () -> Unit = {},
    onAbout: () -> Unit = {},
    onReport: () -> Unit = {},
    onLoadMovies: (() -> Unit)? = null,
    onLoadShows: (() -> Unit)? = null,
    onLibrary: ((String) -> Unit)? = null,
    forcePlayFocus: Boolean = false,
    forceSeasonId: String? = null,
) {
    // With no detail loaded the whole screen is skipped, top bar included.
    val d = st.detail ?: return
    // Shared by the delayed focus effect below, the forcePlayFocus effect in the button row, and
    // DetailFlowRowContent.
    val playFocus = remember { FocusRequester() }
    // Move focus to the play button whenever the item or its queued episode changes.
    LaunchedEffect(d.id, st.playEpisode?.id) {
        // An episode the view model names takes the focus instead.
        if (focusEpisodeIndex >= 0) return@LaunchedEffect
        // The wait lets the buttons compose and attach first. runCatching absorbs the exception
        // requestFocus throws when the requester is not yet attached to any node.
        delay(80)
        runCatching { playFocus.requestFocus() }
    }

    val backdropArt = d.art ?: d.thumb
    // Decoded at 960x540. It is used only as the source for the blurred panel backdrop, not for
    // the visible backdrop.
    val heroBmp = rememberArtBitmap(backdropArt, 960, 540)
    // Without a decoded bitmap the blur cache falls back to the resolved art URL.
    val blurKey = if (heroBmp == null) LocalArt.current.model(backdropArt, 960, 540) as? String else null
    // The result becomes the FrostedPanel background behind the episode list.
    val blurBmp = rememberBlurredBackdrop(blurKey, heroBmp)

    // The solid dark fill sits beneath every other layer, so it shows wherever the art does not
    // cover.
    Box(Modifier.fillMaxSize().background(Color(0xFF07061A))) {
        // The visible backdrop is requested at 1920x1080 and panned by kenBurns, with reduceMotion
        // passed through to it.
        FgAsyncImage(backdropArt, 1920, 1080, Modifier.fillMaxSize().kenBurns(reduceMotion))
        // The glow uses the art's tint at 30% alpha, fading to transparent over a 980 px radius
        // from the gradient's default centre.
        val tint = rememberArtTint(backdropArt)
        Box(
            Modifier.fillMaxSize().background(
                Brush.radialGradient(listOf(tint.copy(alpha = 0.3f), Color.Transparent), radius = 980f),
            ),
        )
        AuroraOverlay(reduceMotion, 1f, Modifier.fillMaxSize())
        // Left scrim keeps the hero text readable over bright art.
        Box(
            Modifier.fillMaxSize().background(
                Brush.horizontalGradient(
                    0f to Color(0xE607061A),
                    0.18f to Color(0xB307061A),
                    0.32f to Color(0x6607061A),
                    0.42f to Color(0x2A07061A),
                    0.52f to Color.Transparent,
                    1f to Color.Transparent,
                ),
            ),
        )
        // Bottom scrim: clear over the top 55% of the height, then darkening to alpha 0xAA at the
        // bottom edge.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0f to Color.Transparent,
                    0.55f to Color.Transparent,
                    1f to Color(0xAA07061A),
                ),
            ),
        )
        // contentGroup is the focus target the top bar gets as downFocus. contentMemory goes to
        // fgRestoreGroup together with it, and to every descendant through LocalFgFocusMemory.
        val contentGroup = remember { FocusRequester() }
        val contentMemory = remember { FgFocusMemory() }
        CompositionLocalProvider(LocalFgFocusMemory provides contentMemory) {
            Row(
                Modifier.fillMaxSize()
                    .padding(horizontal = TvSafe.horizontal(), vertical = 8.dp)
                    .fgRestoreGroup(contentGroup, contentMemory),
                horizontalArrangement = Arrangement.spacedBy(28.dp),
            ) {
                // Without seasons or episodes the hero column gets the wider layout.
                val compact = st.episodes.isEmpty() && st.seasons.isEmpty()
                // The compact hero takes 62% of the width, capped at 900 dp, and otherwise 44%,
                // capped at 720 dp. The episode panel takes whatever width is left.
                Column(
                    Modifier.fillMaxWidth(if (compact) 0.62f else 0.44f)
                        .widthIn(max = if (compact) 900.dp else 720.dp)
                        .fillMaxHeight()
                        .padding(top = 56.dp, end = 12.dp),
                ) {
                    Spacer(Modifier.height(8.dp))
                    // A clear logo is fitted inside a box 96 dp tall and at most 560 dp wide.
                    // Without one, the show title (or the item title) is shown in up to two lines.
                    if (!d.clearLogo.isNullOrBlank()) {
                        FgAsyncImage(
                            d.clearLogo,
                            720,
                            200,
                            Modifier.height(96.dp).widthIn(max = 560.dp),
                            contentScale = ContentScale.Fit,
                        )
                    } else {
                        Text(
                            d.showTitle ?: d.title,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = FgType.display,
                        )
                    }
                    Spacer(Modifier.height(14.dp))
                    // Each present part is added in order and joined with spaced dots. A show from
                    // 2019 with 3 seasons, 24 episodes and rating TV-14 reads "2019  ·  3 seasons
                    // ·  24 episodes  ·  TV-14". Runtime appears only for movies, with duration in
                    // seconds multiplied by 1000 for formatRuntime.
                    val meta =
                        buildList {
                            d.year?.let { add(it.toString()) }
                            if (st.seasons.isNotEmpty()) {
                                add("${st.seasons.size} season" + if (st.seasons.size == 1) "" else "s")
                            }
                            d.leafCount?.let { add("$it episodes") }
                            if (d.type == "movie" && d.duration > 0) add(formatRuntime((d.duration * 1000).toLong()))
                            d.contentRating?.let { add(it) }
                            d.quality?.let { add(it) }
                        }.joinToString("  ·  ")
                    // If every part is missing, the line falls back to seasonEpisode and quality,
                    // and it can end up empty.
                    Text(
                        if (meta.isBlank()) listOfNotNull(d.seasonEpisode, d.quality).joinToString("  ·  ") else meta,
                        maxLines = 1,
                        style = FgType.meta,
                    )
                    if (d.genres.isNotEmpty()) {
                        Spacer(Modifier.height(4.dp))
                        // At most the first three genres are shown, on one line.
                        Text(d.genres.take(3).joinToString(", "), maxLines = 1, style = FgType.caption)
                    }
                    Spacer(Modifier.height(14.dp))
                    // A null summary still takes up a text slot, shown as empty.
                    Text(d.summary ?: "", overflow = TextOverflow.Ellipsis, maxLines = 3, style = FgType.body)
                    if (d.roles.isNotEmpty()) {
                        Spacer(Modifier.height(12.dp))
                        Row {
                            Text("Cast", Modifier.width(44.dp), style = FgType.caption.copy(color = FgInk.dim))
                            // At most the first six cast names are listed, cut off with an
                            // ellipsis after two lines.
                            Text(
                                d.roles.take(6).joinToString(", "),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2,
                                style = FgType.caption.copy(color = FgInk.sub),
                            )
                        }
                    }
                    Spacer(Modifier.height(24.dp))
                    FlowRow(
                        Modifier.padding(horizontal = 2.dp, vertical = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Runs only when forcePlayFocus changes, and asks for focus only when it
                        // is true. This happens with no delay and ignores focusEpisodeIndex,
                        // unlike the effect above.
                        LaunchedEffect(forcePlayFocus) {
                            if (forcePlayFocus) runCatching { playFocus.requestFocus() }
                        }
                        // DetailFlowRowContent builds the action buttons from the detail and
                        // receives the same play requester, the play callback and the watched
                        // toggle.
                        DetailFlowRowContent(d, playFocus, forcePlayFocus, onPlay, st, onToggleWatched)
                    }
                }
                // Episode panel: season row above the episode grid.
                if (st.episodes.isNotEmpty() || st.seasons.isNotEmpty()) {
                    // weight(1f) gives the panel all the width the hero column leaves. The test
                    // tag lets tests find the panel.
                    FrostedPanel(
                        Modifier.weight(1f)
                            .fillMaxHeight()
                            .padding(top = 56.dp, bottom = 16.dp)
                            .testTag("fgEpisodePanel"),
                        24.dp,
                        false,
                        blurBmp,
                    ) {
                        Column(Modifier.padding(horizontal = 24.dp).padding(top = 18.dp)) {
                            // Selection follows st.epSeasonId. forceSeasonId only makes a chip
                            // show as focused.
                            SeasonRow(
                                seasons = st.seasons,
                                selectedId = st.epSeasonId,
                                forceSeasonId = forceSeasonId,
                                onSelect = onSelectSeason,
                            )
                            Spacer(Modifier.height(8.dp))
                            // A focusIndex of -1 focuses no episode. Appending a page goes through
                            // onLoadMoreEpisodes.
                            EpisodeGrid(
                                show = d,
                                episodes = st.episodes,
                                focusIndex = focusEpisodeIndex,
                                onPlay = onPlay,
                                onLoadMore = onLoadMoreEpisodes,
                            )
                        }
                    }
                }
            }
        }
        // Drawn last so it sits above the backdrop and content. The copy forces Dest.Detail
        // whatever st.dest holds. downFocus hands focus to the content group.
        TopBar(
            st.copy(dest = Dest.Detail),
            activeKey = topBarQuery,
            onHome = onHome,
            onSearch = onSearch,
            onLive = onLoadLive,
            onMusic = onLoadMusic,
            onMovies = onLoadMovies ?: onLoadMovieSection,
            onSettings = onSettings,
            onAbout = onAbout,
            onMovieLibrary = onLoadMovies ?: onLoadMovieSection,
            onShowLibrary = onLoadShows ?: onLoadMovieSection,
            onLibrary = onLibrary,
            downFocus = contentGroup,
        )
    }
}

// Strip of season chips above the episodes; with no season chosen yet the first one counts as
// current.
@Composable
private fun SeasonRow(
    seasons: List<PlexItem>,
    selectedId: String?,
    forceSeasonId: String?,
    onSelect: (PlexItem) -> Unit,
) {
    // With no seasons the strip is left out entirely, and the episode grid sits directly under the
    // spacer.
    if (seasons.isNotEmpty()) {
        val listState = rememberLazyListState()
        // Index of the current season; with no season chosen yet the first
        // one counts as current. Falls back to 0 when none matches.
        val currentIdx0 = seasons.indexOfFirst {
            it.id == selectedId ||
                (selectedId == null && it.id == seasons.firstOrNull()?.id)
        }.coerceAtLeast(0)
        // Bring the current season into view when it or the season count changes.
        LaunchedEffect(selectedId, seasons.size) {
            // With no season chosen (selectedId null) or an id no longer in the list, nothing
            // scrolls, even though currentIdx0 would fall back to 0.
            if (seasons.none { it.id == selectedId }) return@LaunchedEffect
            // Jumps without animation. If selectedId matches the fifth season, the row scrolls so
            // index 4 is the first visible item.
            listState.scrollToItem(currentIdx0)
        }
        LazyRow(
            Modifier.fillMaxWidth(), state = listState,
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Chips are keyed by season id, and LazyRow rejects duplicate keys, so season ids must
            // be unique. The selected chip follows the same rule as currentIdx0.
            items(seasons, key = { s -> s.id }) { s ->
                FgChip(s.title, selectedId == s.id || (selectedId == null && s.id == seasons.firstOrNull()?.id),
                    forceFocused = forceSeasonId == s.id,
                    onClick = { onSelect(s) })
            }
        }
    }
}

// The chosen season's episodes; clicking one plays it.
@Composable
private fun EpisodeGrid(
    show: PlexItem,
    episodes: List<PlexItem>,
    focusIndex: Int,
    onPlay: (id: String, title: String, sub: String?, startSec: Double?) -> Unit,
    onLoadMore: () -> Unit,
) {
    // One FocusRequester per episode, rebuilt whenever the episode ids change.
    val episodeIds = episodes.map { it.id }
    // The list of ids is compared by content, so appending a page rebuilds every requester.
    // Requesters line up with episodes by position.
    val focusRequesters = remember(episodeIds) { episodes.map { FocusRequester() } }

    // Move focus to the requested episode once the episodes are in place.
    // Because the key is the list itself, this runs again whenever the list changes, such as
    // when a page is appended.
    LaunchedEffect(episodes, focusIndex, block = FocusEpisodeAction(focusIndex, focusRequesters))

    LazyColumn(
        contentPadding = PaddingValues(10.dp, 4.dp, 10.dp, 4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Keying by episode id keeps rows stable across pages. The index i picks both the
        // requester and the last-row check.
        itemsIndexed(episodes, key = { _, ep -> ep.id }) { i, ep ->
            val dur = ep.duration.let { if (it > 0) "${(it / 60).toInt()}m" else null }
            val prog = if (ep.duration > 0 && ep.viewOffset > 10 && ep.viewCount == 0)
                (ep.viewOffset / ep.duration).toFloat().coerceIn(0f, 1f) else 0f
            // The subtitle joins seasonEpisode with whole minutes, so a duration of 2700 seconds
            // gives "45m". Progress appears only for unwatched episodes with an offset above 10:
            // an offset of 600 of 2400 gives 0.25, clamped to 0..1. getOrNull returns null if the
            // requesters are shorter than the list.
            FgEpisodeRow(ep.title, listOfNotNull(ep.seasonEpisode, dur).joinToString("  ·  "),
                ep.still ?: ep.thumb, Modifier.fillMaxWidth(), ep.summary, ep.viewCount > 0, prog,
                focusRequesters.getOrNull(i),
                // Reaching the last loaded episode asks for the next page.
                { focused: Boolean -> if (focused && i == episodes.lastIndex) onLoadMore() },
                {
                    // The title falls back to the show's title, and offsets of 10.0 or less
                    // become null.
                    val title = ep.showTitle ?: show.title
                    // Joined with a single spaced dot, unlike the double-spaced separator in the
                    // meta line.
                    val subtitle = listOfNotNull(ep.seasonEpisode, ep.title).joinToString(" · ")
                    val viewOffset = ep.viewOffset
                    // The 10-second threshold matches the one the deep-play path applies before
                    // adding "start".
                    onPlay(ep.id, title, subtitle, if (viewOffset > 10.0) viewOffset else null)
                })
        }
    }
}
