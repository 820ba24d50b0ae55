/*
 * Renders the TV search screen: a row of scope chips, a left column with the query text, a mic
 * button and an on-screen key grid, and a right panel that shows recent searches, a status line or
 * sections of result cards. The query lives in local state `q`. Typing is debounced into
 * `vm.search`, while Go, a recent term or a voice result searches at once. Voice input runs
 * `launchVoice`, then a permission request if needed, then `startListening`, the listener
 * callbacks and `submitSpoken`; `recognizerHolder` holds one `SpeechRecognizer`, destroyed after
 * each result, error or failed start and on leaving composition. D-pad movement between top bar,
 * chips, mic, keys and results is wired by hand with FocusRequesters and `searchUp`, and focus can
 * be restored to `st.focusTrackId` once that item appears.
 */
package dev.alvato.tv.ui.screens

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.Dest
import dev.alvato.tv.UiState
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.DpadPolicy
import dev.alvato.tv.ui.SearchSections
import dev.alvato.tv.ui.TvSafe
import dev.alvato.tv.ui.components.ErrorPanel
import dev.alvato.tv.ui.components.FgArtCard
import dev.alvato.tv.ui.components.FgFocusMemory
import dev.alvato.tv.ui.components.FgTrackRow
import dev.alvato.tv.ui.components.FgType
import dev.alvato.tv.ui.components.FrostedPanel
import dev.alvato.tv.ui.components.LocalFgFocusMemory
import dev.alvato.tv.ui.components.fgRestoreGroup
import dev.alvato.tv.ui.MusicTypes
import dev.alvato.tv.ui.theme.Type
import kotlinx.coroutines.delay

/**
 * Draws one result in the layout chosen by `style`. Only Row uses the passed `width`; Poster,
 * Wide, Circle and Square use fixed widths of 112, 208, 132 and 132 dp.
 */
@Composable
private fun SearchResultCard(
    item: PlexItem,
    style: SearchSections.Style,
    width: Dp,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // Any nonzero view count marks the item watched, and a watched item shows no progress bar.
    val cleared = item.viewCount > 0
    // Progress needs a positive duration and an offset above 10. For example, duration 1000 and
    // offset 250 gives 0.25, while an offset of 5 gives 0. The clamp keeps an offset past the
    // duration at 1.
    val progress = if (item.duration > 0.0 && item.viewOffset > 10.0 && !cleared) {
        (item.viewOffset / item.duration).toFloat().coerceIn(0f, 1f)
    } else 0f
    // Cards announce only their title to accessibility services.
    val cardModifier = modifier.clearAndSetSemantics { contentDescription = item.title }

    when (style) {
        SearchSections.Style.Row -> {
            // The subtitle joins show title and tagline, skipping nulls, and becomes null when
            // nothing is left. The thumbnail falls back from thumb to art to an empty string.
            // Music types seed the no-art placeholder with the parent id, or the item's own id
            // when there is none.
            FgTrackRow(
                title = item.title,
                modifier = cardModifier.width(width),
                subtitle = listOfNotNull(item.showTitle, item.tagline)
                    .joinToString("  ·  ").ifBlank { null },
                durationSec = item.duration,
                thumb = item.thumb ?: item.art ?: "",
                thumbFallback = item.artistThumb,
                noArtSeed = if (item.type in MusicTypes) item.parentId ?: item.id else null,
                onClick = onClick,
            )
        }
        SearchSections.Style.Poster -> {
            // Portrait 2:3 card, captioned with the year when one is known.
            FgArtCard(
                title = item.title,
                art = item.thumb ?: item.art,
                modifier = cardModifier.width(112.dp),
                aspect = 2f / 3f,
                caption = item.year?.toString(),
                watched = cleared,
                progress = progress,
                onClick = onClick,
            )
        }
        SearchSections.Style.Wide -> {
            // Episodes are titled by their show (or their own title if the show is missing) and
            // prefer the still image. The caption adds the episode's own title only when a show
            // title took the card title. That way the same name is never shown twice.
            FgArtCard(
                title = if (item.type == "episode") item.showTitle ?: item.title else item.title,
                art = item.still ?: item.thumb ?: item.art,
                modifier = cardModifier.width(208.dp),
                aspect = 16f / 9f,
                caption = if (item.type == "episode") {
                    listOfNotNull(
                        item.seasonEpisode,
                        if (!item.showTitle.isNullOrBlank()) item.title else null,
                    ).joinToString("  ·  ")
                } else null,
                watched = cleared,
                progress = progress,
                onClick = onClick,
            )
        }
        SearchSections.Style.Circle -> {
            // The caption is always the fixed text "Artist", and the item id seeds the round
            // no-art placeholder.
            FgArtCard(
                title = item.title,
                art = item.thumb ?: item.art,
                modifier = cardModifier.width(132.dp),
                caption = "Artist",
                circle = true,
                noArtSeed = item.id,
                onClick = onClick,
            )
        }
        SearchSections.Style.Square -> {
            // A playlist is captioned with its track count, e.g. leafCount 12 gives "12 tracks",
            // or none when the count is null. Other types join show title and year, and a blank
            // result becomes null.
            FgArtCard(
                title = item.title,
                art = item.thumb ?: item.art,
                modifier = cardModifier.width(132.dp),
                caption = when (item.type) {
                    "playlist" -> item.leafCount?.let { "$it tracks" }
                    else -> listOfNotNull(item.showTitle, item.year?.toString()).joinToString("  ·  ").ifBlank { null }
                },
                noArtSeed = if (item.type in MusicTypes) item.id else null,
                onClick = onClick,
            )
        }
    }
}

@Composable
fun SearchScreen(
    st: UiState,
    vm: AppViewModel,
) {
    // Keyed on `st.searchQuery`, so whenever the view model's query changes the local text is
    // reset to it, replacing any unsent edits.
    var q by remember(st.searchQuery) { mutableStateOf(st.searchQuery) }
    // True while the recognizer is capturing; it swaps the mic label to "...".
    var listening by remember { mutableStateOf(false) }
    // One-line status under the query box for voice progress and failures; null hides it.
    var voiceNote by remember { mutableStateOf<String?>(null) }
    val keyboard = LocalSoftwareKeyboardController.current
    val ctx = LocalContext.current
    // A plain state holder, not a delegate, so the listener callbacks and the dispose block can
    // clear the exact recognizer instance they share.
    val recognizerHolder = remember { mutableStateOf<SpeechRecognizer?>(null) }

    // Releases any live recognizer when the screen leaves composition, so an active listen does
    // not outlive the screen.
    DisposableEffect(Unit) {
        onDispose {
            recognizerHolder.value?.destroy()
            recognizerHolder.value = null
        }
    }

    // Shared end point for recognition results. `DpadPolicy.consumeVoiceResult` turns the raw list
    // into one phrase or null. On null, only the note changes and no search runs.
    fun submitSpoken(raw: List<String>?) {
        val spoken = DpadPolicy.consumeVoiceResult(raw)
        listening = false
        if (spoken == null) {
            voiceNote = "Didn't catch that"
            return
        }
        voiceNote = null
        // Sets the visible text before searching. The debounce effect then sees `q` change; after
        // 280 ms it searches again only if `q` still differs from the view model's query.
        q = spoken
        vm.search(spoken)
    }

    // Needs an Activity context and an available recognition service; otherwise only the note
    // explains the failure and nothing starts.
    fun startListening() {
        val activity = ctx as? Activity
        if (activity == null || !SpeechRecognizer.isRecognitionAvailable(activity)) {
            voiceNote = "Voice search isn't available on this device"
            return
        }
        // The new recognizer is created before the previous one is destroyed and replaced, so the
        // holder always points at the recognizer whose callbacks are live.
        val recognizer = SpeechRecognizer.createSpeechRecognizer(activity)
        recognizerHolder.value?.destroy()
        recognizerHolder.value = recognizer
        recognizer.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {
                listening = true
            }
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {
                listening = false
            }
            // Any error ends the session and releases the recognizer, so the next mic press starts
            // from a fresh instance.
            override fun onError(error: Int) {
                listening = false
                voiceNote = "Voice search didn't hear anything"
                recognizerHolder.value?.destroy()
                recognizerHolder.value = null
            }
            // Reads the recognition list from the result bundle. A missing bundle passes null,
            // which `submitSpoken` reports as not caught. The recognizer is released afterwards.
            override fun onResults(results: Bundle?) {
                submitSpoken(results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION))
                recognizerHolder.value?.destroy()
                recognizerHolder.value = null
            }
            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            // Requests free-form speech and a single result, so `submitSpoken` normally gets a
            // one-element list.
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
            putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.packageName)
        }
        // Set before `startListening` so the UI reacts at once; the onFailure block below rolls
        // both values back.
        listening = true
        voiceNote = "Listening…"
        runCatching { recognizer.startListening(intent) }.onFailure {
            listening = false
            voiceNote = "Voice search couldn't start"
            recognizerHolder.value?.destroy()
            recognizerHolder.value = null
        }
    }

    // Must be registered during composition. Granting the microphone goes straight on to
    // `startListening`, and denial only sets the note.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) startListening() else voiceNote = "Allow the microphone to search by voice"
    }

    // Returns silently when the context is not an Activity. Otherwise it listens directly if audio
    // recording is already allowed, or asks for it first.
    fun launchVoice() {
        val activity = ctx as? Activity ?: return
        if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
            startListening()
        } else {
            permissionLauncher.launch("android.permission.RECORD_AUDIO")
        }
    }

    // One-shot request from the view model to open voice search as soon as this screen shows.
    val launchVoiceFlag by vm.searchLaunchVoice.collectAsState()

    // `topBarFocus` is the top bar's navigation target; `firstScopeFocus` and `selectedScopeFocus`
    // mark the first chip and the selected chip. The "all" chip carries both when it is selected.
    val topBarFocus = remember { FocusRequester() }
    val firstScopeFocus = remember { FocusRequester() }
    val micFocus = remember { FocusRequester() }
    // Attached only to the card whose id matches `st.focusTrackId`, so focus can return to a
    // previously opened result.
    val restoreTrackFocus = remember { FocusRequester() }
    val resultsFocus = remember { FocusRequester() }
    // Passed to the results group and exposed through `LocalFgFocusMemory` to everything inside
    // it.
    val resultsMemory = remember { FgFocusMemory() }
    val selectedScopeFocus = remember { FocusRequester() }
    // Records whether focus was last in the results (true) or the left column (false). A scope
    // chip uses it to pick its Down target.
    var focusInResults by remember { mutableStateOf(false) }

    // Start loading the next page when focus approaches the end of what is currently displayed,
    // and attach the restore requester to the tracked item.
    fun resultModifier(item: PlexItem, slot: Int, count: Int) = Modifier
        .onFocusChanged { f -> if (f.isFocused && slot >= count - 4) vm.loadMoreSearch() }
        .then(if (item.id == st.focusTrackId) Modifier.focusRequester(restoreTrackFocus) else Modifier)

    // Restarts when the target id or the results change, and waits until the tracked item is in
    // the results. The 80 ms delay lets its card compose and attach `restoreTrackFocus`. The id is
    // consumed even if `requestFocus` throws, so the restore runs only once.
    LaunchedEffect(st.focusTrackId, st.searchResults) {
        val id = st.focusTrackId ?: return@LaunchedEffect
        if (st.searchResults.none { it.id == id }) return@LaunchedEffect
        delay(80)
        runCatching { restoreTrackFocus.requestFocus() }
        vm.consumeFocusTrackId()
    }

    // Runs once after the first composition: after 120 ms it hides the soft keyboard and puts
    // focus on the mic. It skips the mic when, in the state captured at that first composition, a
    // result restore was pending.
    LaunchedEffect(Unit) {
        delay(120)
        keyboard?.hide()
        if (st.focusTrackId == null) {
            runCatching { micFocus.requestFocus() }
        }
    }

    // The flag is consumed before the delay and launch, so a recomposition cannot fire voice
    // search twice for one request.
    LaunchedEffect(launchVoiceFlag) {
        if (launchVoiceFlag) {
            vm.consumeSearchLaunchVoice()
            delay(80)
            launchVoice()
        }
    }

    // Debounce typing before searching.
    LaunchedEffect(q) {
        // Each change of `q` cancels the pending wait. For example, typing "a", "b", "c" within
        // 280 ms of each other sends only "abc".
        delay(280)
        // Skips the search when `q` already equals the view model's query, as happens right after
        // `q` is reset from it.
        if (q != st.searchQuery) vm.search(q.trim())
    }

    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // Down from the top bar goes to the highlighted scope chip.
        TopBar(
            st,
            onHome = { vm.goHome() },
            onSearch = { vm.openSearch(st.searchScope) },
            onLive = { vm.loadLive() },
            onMusic = { vm.loadMusic() },
            onMovies = { vm.loadMovies() },
            onSettings = { vm.go(Dest.Settings) },
            onAbout = { vm.go(Dest.About) },
            onReport = { vm.go(Dest.Report) },
            onMovieLibrary = { vm.loadMovies() },
            onShowLibrary = { vm.loadShows() },
            onLibrary = { key -> vm.loadLibrary(key) },
            navFocus = topBarFocus,
            downFocus = if (st.searchScope == "all") firstScopeFocus else selectedScopeFocus,
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = TvSafe.horizontal())
        ) {
            if (st.error != null) {
                // Shown above the chips whenever the state holds an error. Retry repeats the
                // search with the current local text.
                ErrorPanel(
                    message = st.error!!,
                    onRetry = { vm.search(q) },
                    onReport = { vm.go(Dest.Report) },
                )
            }

            LazyRow(
                modifier = Modifier.padding(bottom = 10.dp),
                contentPadding = PaddingValues(horizontal = 2.dp, vertical = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                val scopes = listOf(
                    "all" to "All",
                    "movie" to "Movies",
                    "show" to "Shows",
                    "music" to "Music",
                    "live" to "Live TV",
                )
                // Index 0 gets `firstScopeFocus`, and the chip matching `st.searchScope` gets
                // `selectedScopeFocus`. Clicking only changes the scope through the view model.
                itemsIndexed(scopes) { index, (value, label) ->
                    val selected = st.searchScope == value
                    Box(
                        modifier = Modifier
                            .then(if (index == 0) Modifier.focusRequester(firstScopeFocus) else Modifier)
                            .then(if (selected) Modifier.focusRequester(selectedScopeFocus) else Modifier)
                            .focusProperties {
                                up = topBarFocus
                                // Down returns to whichever side last held focus: the results if
                                // `focusInResults` is set, otherwise the mic.
                                down = if (focusInResults) resultsFocus else micFocus
                            }
                            .onKeyEvent(searchUp(DpadPolicy.SearchTarget.Scope, DpadPolicy.SearchTarget.Nav, topBarFocus))
                            .clip(RoundedCornerShape(10.dp))
                            .background(if (selected) Color.White else Color.White.copy(alpha = .08f))
                            .clickable { vm.setSearchScope(value) }
                            .padding(horizontal = 18.dp, vertical = 10.dp),
                    ) {
                        Text(
                            label,
                            style = Type.body,
                            color = if (selected) Color.Black else Color.White,
                        )
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
            ) {
                // Any focus inside this column clears `focusInResults`, so Down from a chip will
                // next lead to the mic.
                Column(
                    modifier = Modifier
                        .width(420.dp)
                        .fillMaxHeight()
                        .onFocusChanged { f -> if (f.hasFocus) focusInResults = false },
                ) {
                    FrostedPanel(Modifier.fillMaxWidth(), 18.dp, true) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Shows the current query, or a placeholder while it is empty.
                            Text(
                                q.ifEmpty { "Search your libraries" },
                                style = Type.body,
                                modifier = Modifier.weight(1f),
                            )
                            // Up from the mic goes to the first scope chip, not the selected one.
                            // Clicking hides the soft keyboard before starting voice input.
                            Box(
                                modifier = Modifier
                                    .focusRequester(micFocus)
                                    .focusProperties { up = firstScopeFocus }
                                    .onKeyEvent(searchUp(DpadPolicy.SearchTarget.Query, DpadPolicy.SearchTarget.Scope, firstScopeFocus))
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(Color.White.copy(alpha = .08f))
                                    .clickable {
                                        keyboard?.hide()
                                        launchVoice()
                                    }
                                    .padding(horizontal = 14.dp, vertical = 8.dp),
                            ) {
                                Text(if (listening) "..." else "Mic", style = Type.body)
                            }
                        }
                    }
                    // Shows the latest voice status; "Listening…" stays until a result clears it
                    // or a failure replaces it.
                    if (voiceNote != null) {
                        Text(
                            voiceNote!!,
                            modifier = Modifier.padding(top = 8.dp),
                            style = Type.meta.copy(color = Color.Gray),
                        )
                    }
                    Spacer(Modifier.height(14.dp))

                    // On-screen key grid — soft-keyboard fallback (D-pad navigable)
                    val keys = buildList {
                        // 26 letters, 10 digits and four action keys make 40 keys. In 7 columns
                        // that is five full rows and a sixth row of five.
                        addAll(('A'..'Z').map { it.toString() })
                        addAll(('0'..'9').map { it.toString() })
                        add("\u2423")
                        add("\u232b")
                        add("Clear")
                        add("Go")
                    }
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(7),
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Only indices 0–6, the first grid row (A to G), send Up to the mic; lower
                        // rows use normal grid movement.
                        itemsIndexed(keys) { index, key ->
                            Box(
                                modifier = Modifier
                                    .focusProperties { if (index < 7) up = micFocus }
                                    .then(if (index < 7) Modifier.onKeyEvent(searchUp(DpadPolicy.SearchTarget.Keyboard, DpadPolicy.SearchTarget.Query, micFocus)) else Modifier)
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(Color.White.copy(alpha = .08f))
                                    .clickable {
                                        // Letters and digits are appended in lowercase. One action
                                        // key appends a space, another drops the last character,
                                        // Clear empties the query, and each edit goes through the
                                        // debounce.
                                        when (key) {
                                            "\u2423" -> q += " "
                                            "\u232b" -> q = q.dropLast(1)
                                            "Clear" -> q = ""
                                            "Go" -> {
                                                // Go searches at once with trimmed text, skipping
                                                // the debounce. Since `q` does not change, the
                                                // debounce effect does not run again.
                                                keyboard?.hide()
                                                vm.search(q.trim())
                                            }
                                            else -> q += key.lowercase()
                                        }
                                    }
                                    .padding(vertical = 10.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(key, style = Type.body)
                            }
                        }
                    }
                }

                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                ) {
                    // The right panel picks one state in order: blank query shows recent searches,
                    // loading with no results shows "Searching…", no results shows a message, and
                    // otherwise sections are shown. Results already on screen stay visible during
                    // a reload.
                    if (q.isBlank()) {
                        Text("Recent searches", style = Type.section)
                        Spacer(Modifier.height(12.dp))
                        if (st.recentSearches.isEmpty()) {
                            Text(
                                "Start typing or use the mic to search your libraries.",
                                style = Type.body,
                            )
                        } else {
                            LazyColumn(
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                items(st.recentSearches) { term ->
                                    Text(
                                        term,
                                        style = Type.body,
                                        modifier = Modifier
                                            .clickable {
                                                // A recent term fills the query and searches at once
                                                // instead of waiting for the debounce.
                                                q = term
                                                vm.search(term)
                                            }
                                            .padding(vertical = 6.dp),
                                    )
                                }
                            }
                        }
                    } else if (st.loading && st.searchResults.isEmpty()) {
                        Text("Searching…", style = Type.body)
                    } else if (st.searchResults.isEmpty()) {
                        Text(
                            "No results for \"$q\"",
                            style = Type.body,
                        )
                    } else {
                        // Uses the grouping from the view model when there is one. Otherwise it
                        // groups the flat results by type, keeping each type in the order it first
                        // appears.
                        val groups = st.searchGroups.map { it.type to it.items }.ifEmpty {
                            st.searchResults.groupBy { it.type }.map { (type, items) -> type to items }
                        }
                        // Builds the visible sections for the current scope. The empty-scope
                        // message below still composes the results box, which is then empty.
                        val sections = SearchSections.build(groups, st.searchScope)
                        if (sections.isEmpty()) {
                            Text(
                                text = "No ${SearchSections.title(st.searchScope).lowercase()} results for \"$q\"",
                                style = FgType.body,
                            )
                        }
                        // Focus anywhere inside sets `focusInResults`. `resultsFocus` is the
                        // target a scope chip uses for Down.
                        BoxWithConstraints(
                            modifier = Modifier
                                .fillMaxSize()
                                .fgRestoreGroup(resultsFocus, resultsMemory)
                                .onFocusChanged { f -> if (f.hasFocus) focusInResults = true },
                        ) {
                            // Read here: the lazy lists below cannot reach the box's scope.
                            val panelW = maxWidth
                            CompositionLocalProvider(LocalFgFocusMemory provides resultsMemory) {
                                LazyColumn(
                                    verticalArrangement = Arrangement.spacedBy(18.dp),
                                ) {
                                    items(sections) { section ->
                                        Column {
                                            Text(section.title, style = Type.section)
                                            Spacer(Modifier.height(8.dp))
                                            // Row sections compose every item in a plain column at
                                            // the panel's full width; other styles scroll sideways
                                            // in a lazy row.
                                            if (section.style == SearchSections.Style.Row) {
                                                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                                    // `slot` and the count are per section, so the
                                                    // load-more check in `resultModifier` fires near the
                                                    // end of each section. In a 20-item section,
                                                    // focusing slots 16–19 requests more.
                                                    section.items.forEachIndexed { slot, item ->
                                                        SearchResultCard(
                                                            item = item,
                                                            style = section.style,
                                                            width = panelW,
                                                            modifier = resultModifier(item, slot, section.items.size),
                                                            onClick = { vm.openItem(item) },
                                                        )
                                                    }
                                                }
                                            } else {
                                                LazyRow(
                                                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                                                ) {
                                                    itemsIndexed(section.items) { slot, item ->
                                                        SearchResultCard(
                                                            item = item,
                                                            style = section.style,
                                                            width = panelW,
                                                            modifier = resultModifier(item, slot, section.items.size),
                                                            onClick = { vm.openItem(item) },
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
                }
            }
        }
    }
}

/**
 * D-pad Up moves focus to [target] when [DpadPolicy] routes Up from [from] to [to]. Other keys, another
 * route, or a requestFocus that throws leave the key unconsumed, so normal focus movement still works.
 */
private fun searchUp(from: DpadPolicy.SearchTarget, to: DpadPolicy.SearchTarget, target: FocusRequester): (KeyEvent) -> Boolean = { event ->
    event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp &&
        DpadPolicy.searchUp(from) == to && runCatching { target.requestFocus() }.isSuccess
}

/**
 * Maps a result type to a plural section heading. An unknown type gets its first letter
 * capitalized, e.g. "clip" becomes "Clip".
 */
private fun groupTitle(type: String): String = when (type) {
    "show" -> "Shows"
    "movie" -> "Movies"
    "episode" -> "Episodes"
    "channel" -> "Live TV"
    "artist" -> "Artists"
    "album" -> "Albums"
    "track" -> "Tracks"
    "collection" -> "Collections"
    "playlist" -> "Playlists"
    else -> type.replaceFirstChar { it.uppercase() }
}
