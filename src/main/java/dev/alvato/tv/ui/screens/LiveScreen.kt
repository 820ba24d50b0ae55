/*
 * Renders the live TV screen and turns its actions into view-model calls and player launches. The
 * first LiveScreen fills in the callbacks: it loads live data when first composed, and it starts
 * PlayerActivity with intent extras either for a tuned channel or for a recording. The second
 * LiveScreen draws the top bar, tab chips, status, error panel and the selected tab's content, all
 * driven by UiState. Focus requesters created here connect the top bar, the tab chips and each
 * tab's content, so D-pad up and down move between them. GuidePane and GuideRow list the channels
 * with Now/Next programs, page-key jumps and Tune/Record buttons.
 */
package dev.alvato.tv.ui.screens

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.Dest
import dev.alvato.tv.UiState
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.live.LiveChannel
import dev.alvato.tv.live.LiveProgram
import dev.alvato.tv.player.PlayerActivity
import dev.alvato.tv.ui.FgAsyncImage
import dev.alvato.tv.ui.TvSafe
import dev.alvato.tv.ui.components.AuroraOverlay
import dev.alvato.tv.ui.components.ErrorPanel
import dev.alvato.tv.ui.components.FgButton
import dev.alvato.tv.ui.components.FgChip
import dev.alvato.tv.ui.components.FrostedPanel
import dev.alvato.tv.ui.theme.Type
import dev.alvato.tv.ui.theme.Type.roomForDescenders
import kotlinx.coroutines.delay

/**
 * Live TV screen: guide, recordings and scheduled recordings tabs, wired to [AppViewModel].
 * A tuned channel and a picked recording both open [PlayerActivity].
 */
@Composable
fun LiveScreen(st: UiState, vm: AppViewModel) {
    val context = LocalContext.current
    // Keyed on Unit, so loadLive runs once each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.loadLive() }
    LiveScreen(
        st = st,
        onSetTab = vm::setLiveTab,
        onTune = { channel ->
            // The view model resolves the stream URL and title, then the player starts in live mode.
            vm.tuneChannel(channel) { url, name ->
                val intent = Intent(context, PlayerActivity::class.java).apply {
                    putExtra("title", name)
                    // The subtitle is "#" plus the channel number when there is one, for example
                    // "#7"; otherwise it is the call sign.
                    putExtra("sub", channel.number?.let { "#$it" } ?: channel.callSign)
                    putExtra("live_url", url)
                    putExtra("live_ch", channel.id)
                    putExtra("live_dvr", channel.dvrId)
                    putExtra("demo", st.demoMode)
                }
                // Launched from the context captured at composition, inside the callback that
                // tuneChannel invokes once the URL and name are ready.
                context.startActivity(intent)
            }
        },
        onRetry = { vm.loadLive() },
        onReport = { vm.go(Dest.Report) },
        onLoadMoreRec = vm::loadMoreLiveRecordings,
        onSchedule = vm::scheduleProgram,
        onCancelSub = vm::cancelLiveSub,
        onPlay = { item ->
            val intent = Intent(context, PlayerActivity::class.java).apply {
                // Recordings are opened by item id and title only, with none of the live_* extras
                // that the tune path sets.
                putExtra("id", item.id)
                putExtra("title", item.title)
                putExtra("demo", st.demoMode)
            }
            context.startActivity(intent)
        },
        onGoHome = { vm.goHome() },
        onSearch = { vm.openSearch("live") },
        onLoadLive = { vm.loadLive() },
        onLoadMusic = { vm.loadMusic() },
        onMovies = { vm.loadMovies() },
        onOpenSettings = { vm.go(Dest.Settings) },
        onOpenAbout = { vm.go(Dest.About) },
        onOpenReport = { vm.go(Dest.Report) },
        onLoadMovies = { vm.loadMovies() },
        onLoadShows = { vm.loadShows() },
        onLoadLibrary = { key -> vm.loadLibrary(key) },
    )
}

/**
 * Live TV layout: top bar, tab chips, status line and the content of the selected tab.
 */
@Composable
fun LiveScreen(
    st: UiState,
    onSetTab: (String) -> Unit,
    onTune: (LiveChannel) -> Unit,
    onRetry: () -> Unit,
    onReport: () -> Unit,
    onLoadMoreRec: () -> Unit,
    onSchedule: (LiveProgram) -> Unit = {},
    onCancelSub: (String) -> Unit = {},
    onPlay: (PlexItem) -> Unit = {},
    onGoHome: () -> Unit = {},
    onSearch: () -> Unit = {},
    onLoadLive: () -> Unit = {},
    onLoadMusic: () -> Unit = {},
    onMovies: () -> Unit = {},
    onOpenSettings: () -> Unit = {},
    onOpenAbout: () -> Unit = {},
    onOpenReport: () -> Unit = {},
    onLoadMovies: (() -> Unit)? = null,
    onLoadShows: (() -> Unit)? = null,
    onLoadLibrary: ((String) -> Unit)? = null,
    activeKey: String? = null,
    aurora: Boolean = false,
) {
    // Focus target of the top bar; the tab chips point their "up" here.
    val topFocus = remember { FocusRequester() }
    val tabs = listOf(TAB_GUIDE, TAB_RECORDINGS, TAB_SCHEDULED)
    // One requester per chip, in the same order as tabs; remember keeps the same instances across
    // recompositions so focus links stay valid.
    val tabFocus = remember { List(3) { FocusRequester() } }
    val guideTabFocus = tabFocus[0]
    // Maps the current tab to its chip: "scheduled" gives index 2, and an unknown tab value gives
    // -1, which falls back to 0 (the Guide chip).
    val selectedTabFocus = tabFocus[tabs.indexOf(st.liveTab).let { if (it < 0) 0 else it }]
    val tuneFocus = remember { FocusRequester() }
    val recordingsFocus = remember { FocusRequester() }
    val scheduledFocus = remember { FocusRequester() }
    // Held at screen level and passed into the item helpers, so the value does not depend on which
    // lazy-list items are currently composed.
    val recCursor = remember { mutableIntStateOf(0) }
    val subCursor = remember { mutableIntStateOf(0) }

    // Where "down" from the tab chips goes; null when the selected tab has nothing to focus.
    val contentFocus = when (st.liveTab) {
        // A requester is offered only when the list has items, because an empty tab shows a static
        // panel with nothing attached to it.
        TAB_RECORDINGS -> if (st.liveRecordings.isNotEmpty()) recordingsFocus else null
        TAB_SCHEDULED -> if (st.liveSubs.isNotEmpty()) scheduledFocus else null
        else -> if (st.liveChannels.isNotEmpty()) tuneFocus else null
    }

    // Re-runs when the guide or channel counts change or the tab switches, so focus is placed on
    // the guide once its data arrives.
    LaunchedEffect(st.liveGuide.size, st.liveChannels.size, st.liveTab) {
        if (st.liveTab != TAB_GUIDE || st.liveChannels.isEmpty() || st.liveGuide.isEmpty()) return@LaunchedEffect
        // The guide rows may not be laid out yet, so retry a few times.
        repeat(8) {
            // At most 8 tries 40 ms apart, about 320 ms in total, before giving up quietly.
            delay(40)
            // requestFocus throws while no composable has attached the requester; runCatching
            // turns that into a failed try, and the first success ends the loop.
            if (runCatching { tuneFocus.requestFocus() }.isSuccess) return@LaunchedEffect
        }
    }

    Box(Modifier.fillMaxSize().background(Color(0xFF07061A))) {
        AuroraOverlay(aurora, 1f, Modifier.fillMaxSize())
        Column(Modifier.fillMaxSize()) {
            TopBar(
                st,
                activeKey = activeKey,
                onHome = onGoHome,
                onSearch = onSearch,
                onLive = onLoadLive,
                onMusic = onLoadMusic,
                onMovies = onLoadMovies ?: onMovies,
                onSettings = onOpenSettings,
                onAbout = onOpenAbout,
                onReport = onOpenReport,
                onMovieLibrary = onLoadMovies ?: onMovies,
                onShowLibrary = onLoadShows ?: onMovies,
                onLibrary = onLoadLibrary,
                navFocus = topFocus,
                downFocus = selectedTabFocus,
            )
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = TvSafe.horizontal()),
            ) {
                Text("Live TV", Modifier.padding(bottom = 12.dp), style = Type.title)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // This order must match tabs above, since index selects tabFocus[index] and
                    // selectedTabFocus is found by position in tabs.
                    listOf(
                        TAB_GUIDE to "Guide",
                        TAB_RECORDINGS to "Recordings",
                        TAB_SCHEDULED to "Scheduled",
                    ).forEachIndexed { index, (key, label) ->
                        FgChip(
                            label,
                            st.liveTab == key,
                            Modifier.focusProperties {
                                up = topFocus
                                // With no content requester, FocusRequester.Default lets Compose
                                // pick the next focus target by its normal search.
                                down = contentFocus ?: FocusRequester.Default
                            },
                            tabFocus[index],
                            onClick = { onSetTab(key) },
                        )
                    }
                    // Takes the remaining width, which pushes the status text to the right end of
                    // the chip row.
                    Spacer(Modifier.weight(1f))
                    if (st.liveStatus != null) {
                        Text(st.liveStatus!!, style = Type.meta)
                    }
                }
                Spacer(Modifier.height(12.dp))
                // The error panel appears above the content whichever tab is selected, with retry
                // and report actions.
                if (st.error != null) {
                    ErrorPanel(st.error!!, onRetry, onReport)
                    Spacer(Modifier.height(12.dp))
                }
                when (st.liveTab) {
                    TAB_RECORDINGS -> if (st.liveRecordings.isEmpty()) {
                        FrostedPanel(Modifier.fillMaxWidth().height(120.dp), 24.dp) {
                            Box(Modifier.padding(18.dp)) {
                                Text("No recordings yet.", style = Type.body)
                            }
                        }
                    } else {
                        LazyRow(
                            contentPadding = PaddingValues(horizontal = 6.dp, vertical = 6.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            val recordings = st.liveRecordings
                            // Keys rows by id so they keep their identity when the list changes;
                            // ids must be unique or LazyRow throws.
                            itemsIndexed(recordings, key = { _, item -> item.id }) { index, _ ->
                                RecordingItemContent(recordings, st, recordingsFocus, selectedTabFocus, onLoadMoreRec, onPlay, recCursor)(index)
                            }
                        }
                    }
                    TAB_SCHEDULED -> if (st.liveSubs.isEmpty()) {
                        FrostedPanel(Modifier.fillMaxWidth().height(120.dp), 24.dp) {
                            Box(Modifier.padding(18.dp)) {
                                Text("Nothing scheduled.", style = Type.body)
                            }
                        }
                    } else {
                        LazyColumn(
                            contentPadding = PaddingValues(vertical = 4.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            val subs = st.liveSubs
                            // Subscriptions are not given a key, so their items are identified by
                            // position.
                            itemsIndexed(subs) { index, _ ->
                                SubscriptionItemContent(subs, st, scheduledFocus, selectedTabFocus, onCancelSub, subCursor)(index)
                            }
                        }
                    }
                    else -> Box(Modifier.weight(1f).fillMaxWidth()) {
                        // Any tab value other than the two above shows the guide, which matches
                        // the Guide-chip fallback used for selectedTabFocus.
                        GuidePane(st, onTune, onSchedule, tuneFocus, selectedTabFocus)
                    }
                }
            }
        }
    }
}

/**
 * Shows a message panel when there are no channels, otherwise a focusable channel list in which
 * channel and page keys jump focus by pageStep rows. The row at cursor carries tuneFocus when one
 * is given, so focus requests from the screen land on it.
 */
@Composable
private fun GuidePane(
    st: UiState,
    onTune: (LiveChannel) -> Unit,
    onSchedule: (LiveProgram) -> Unit,
    tuneFocus: FocusRequester? = null,
    upFocus: FocusRequester? = null,
) {
    if (st.demoMode && st.liveChannels.isEmpty()) {
        FrostedPanel(Modifier.fillMaxWidth().height(100.dp), 24.dp) {
            Box(Modifier.padding(18.dp)) {
                Text("The live guide is not available in demo mode.", style = Type.body)
            }
        }
        return
    }
    // The empty message shows liveStatus when set, otherwise a hint about DVR channel mapping.
    if (st.liveChannels.isEmpty()) {
        FrostedPanel(Modifier.fillMaxWidth().height(100.dp), 24.dp) {
            Box(Modifier.padding(18.dp)) {
                Text(
                    st.liveStatus ?: "No channels yet \u2014 check DVR ChannelMapping.",
                    style = Type.body,
                )
            }
        }
        return
    }

    // The row that holds tuneFocus and the target of the last page jump.
    var cursor by remember { mutableIntStateOf(0) }
    // The row that last gained focus; page jumps count from here.
    var focusedRow by remember { mutableIntStateOf(0) }
    // Only a counter; each increment relaunches the jump effect below, even when the target row is
    // unchanged.
    var jumps by remember { mutableIntStateOf(0) }
    // The jump size in rows, fixed at 3.
    val pageStep = remember { intArrayOf(3) }

    val channelIds = st.liveChannels.map { it.id }
    // New requesters are made whenever the list of channel ids changes, so there is always exactly
    // one per row.
    val tuneRequesters = remember(channelIds) { List(st.liveChannels.size) { FocusRequester() } }
    val listState = rememberLazyListState()

    // After a page jump, move focus to the target row once it has been laid out.
    LaunchedEffect(jumps) {
        // Zero is the initial value, so nothing is done until a page key has been pressed.
        if (jumps == 0) return@LaunchedEffect
        // Bring the target row into the list first, so it is composed before focus is requested.
        if (listState.layoutInfo.visibleItemsInfo.none { it.index == cursor }) listState.scrollToItem(cursor)
        // Waits about one frame so the scrolled-to row can compose and attach its requester.
        delay(16)
        // The row at cursor is attached to tuneFocus when it is supplied, so that requester is
        // asked first; otherwise the row's own one.
        val target = tuneFocus ?: tuneRequesters.getOrNull(cursor)
        if (target != null) {
            runCatching { target.requestFocus() }
        }
    }

    FrostedPanel(Modifier.fillMaxSize(), 24.dp, true) {
        LazyColumn(
            Modifier
                .fillMaxSize()
                .onPreviewKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    val step = when (event.key) {
                        // Channel and page keys both move by pageStep; any other key is left for
                        // normal focus handling.
                        Key.ChannelDown, Key.PageDown -> pageStep[0]
                        Key.ChannelUp, Key.PageUp -> -pageStep[0]
                        else -> return@onPreviewKeyEvent false
                    }
                    // With 10 channels and focus on row 8, ChannelDown gives 11, clamped to 9;
                    // ChannelUp from row 1 gives -2, clamped to 0. lastIndex is at least 0 here
                    // because empty lists returned earlier, so coerceIn cannot get an empty range.
                    cursor = (focusedRow + step).coerceIn(0, st.liveChannels.lastIndex)
                    jumps++
                    true
                },
            state = listState,
        ) {
            itemsIndexed(st.liveChannels) { index, channel ->
                GuideRow(
                    channel,
                    st,
                    onTune,
                    onSchedule,
                    tuneModifier = Modifier
                        .focusRequester(if (index == cursor) tuneFocus ?: tuneRequesters[index] else tuneRequesters[index])
                        .focusProperties { if (index == 0 && upFocus != null) up = upFocus }
                        .onFocusChanged {
                            if (it.isFocused) {
                                // Focusing a row by D-pad or by a jump updates both values, so
                                // later jumps start from here and tuneFocus follows this row.
                                focusedRow = index
                                cursor = index
                            }
                        },
                )
            }
        }
    }
}

@Composable
private fun GuideChannelMark(channel: LiveChannel) {
    val number = channel.guideNumber()
    // A thumb that is blank or the literal "blank" counts as missing.
    val thumb = channel.thumb?.takeIf { it.isNotBlank() && !it.equals("blank", ignoreCase = true) }
    Box(Modifier.size(48.dp), contentAlignment = Alignment.Center) {
        // A guide number wins over a thumbnail, and a thumbnail wins over the letter badge.
        when {
            number != null -> Text(
                number,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                style = Type.card.roomForDescenders(20.sp),
            )
            thumb != null -> FgAsyncImage(thumb, 96, 96, Modifier.size(40.dp).clip(RoundedCornerShape(10.dp)))
            else -> {
                // First letter of the channel name, or a bullet when there is none.
                val initial = channel.guideName()?.firstOrNull { it.isLetter() }?.uppercaseChar()?.toString() ?: "\u2022"
                FrostedPanel(Modifier.size(40.dp), 12.dp, true) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(initial, style = Type.card)
                    }
                }
            }
        }
    }
}

@Composable
private fun GuideRow(
    channel: LiveChannel,
    st: UiState,
    onTune: (LiveChannel) -> Unit,
    onSchedule: (LiveProgram) -> Unit,
    modifier: Modifier = Modifier,
    tuneModifier: Modifier = Modifier,
) {
    // This channel's programs sorted by start time; a channel with no guide entry gives an empty
    // list.
    val sorted = st.liveGuide[channel.id].orEmpty().sortedBy { it.beginsAtMs }
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Refresh the time at the next program boundary, so Now/Next follow the schedule.
    LaunchedEffect(sorted, now) {
        // Finds the next start or end after now. At 10:05, with programs 10:00–10:30 and
        // 10:30–11:00, the later boundaries are 10:30 and 11:00, so it waits 25 minutes. When no
        // boundary is left, no refresh is scheduled.
        val change = sorted.flatMap { listOf(it.beginsAtMs, it.endsAtMs) }.filter { it > now }.minOrNull() ?: return@LaunchedEffect
        delay(change - now)
        // Changing now is also a key of this effect, so it restarts and waits for the following
        // boundary.
        now = System.currentTimeMillis()
    }
    // The program running now, with its end excluded; when none covers now, the earliest program
    // is shown as current.
    val current = sorted.firstOrNull { now in it.beginsAtMs..<it.endsAtMs } ?: sorted.firstOrNull()
    // The first program starting at or after the current one ends, so 10:00–10:30 leads to
    // 10:30–11:00; failing that, the second program in sorted order.
    val next = sorted.firstOrNull { it.beginsAtMs >= (current?.endsAtMs ?: now) } ?: sorted.getOrNull(1)

    Row(
        modifier = modifier.fillMaxWidth().padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        GuideChannelMark(channel)
        // The name column is omitted entirely when the channel has no guide name.
        channel.guideName()?.let { name ->
            Text(
                name,
                Modifier.width(180.dp),
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                style = Type.body.roomForDescenders(24.sp),
            )
        }
        FrostedPanel(Modifier.weight(1f), 12.dp) {
            Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp)) {
                Text(
                    "Now \u00b7 ${current?.title ?: "No guide info"}",
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    style = Type.meta.roomForDescenders(24.sp),
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    "Next \u00b7 ${next?.title ?: "No guide info"}",
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    style = Type.cardEp.roomForDescenders(18.sp),
                )
            }
        }
        // tuneModifier carries the focus requester, up link and focus tracking set by GuidePane,
        // so this button is the row's focus target.
        FgButton("Tune", tuneModifier, onClick = { onTune(channel) })
        // Records the program on now (scheduleProgram schedules by its guide key).
        current?.let { program -> FgButton("Record", onClick = { onSchedule(program) }) }
    }
}

/**
 * Tab keys compared against UiState.liveTab and passed to onSetTab when a chip is clicked.
 */
private const val TAB_GUIDE = "guide"
private const val TAB_RECORDINGS = "recordings"
private const val TAB_SCHEDULED = "scheduled"
