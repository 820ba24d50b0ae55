/*
 * Holds everything the TV app's screens show as one value, covering sign-in, the current
 * destination, home, detail, library, search, live TV, music, paging and self-update data. Every
 * field is a val with a default, so a bare UiState() describes an app that is not ready, not
 * signed in, placed at Dest.SignIn and holding only empty lists, sets and maps. Because it is a
 * data class, a new state is made with copy(), which changes only the named fields and keeps the
 * rest. Equality compares every field, so two states differ whenever any one field does.
 */
package dev.alvato.tv

import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.data.PlexRepository
import dev.alvato.tv.data.PlexSection
import dev.alvato.tv.live.LiveChannel
import dev.alvato.tv.live.LiveProgram
import dev.alvato.tv.live.LiveSubscription

/**
 * Each paged list (library, search, episodes, music and live recordings) has a Total that stays
 * null until a count is stored, plus Exhausted and LoadingMore flags, all starting as null or
 * false. Library and search also keep their query inputs here (libSort "addedAt:desc", libMode
 * "items", searchScope "all"). musicJumpIndex starts at -1, which is no valid list index.
 * musicJumpNonce starts at 0, and because equality compares all fields, changing only the nonce
 * still makes a new state unequal to the old one.
 */
data class UiState(
    val ready: Boolean = false,
    val signedIn: Boolean = false,
    val dest: Dest = Dest.SignIn,

    // sign-in
    val pinCode: String? = null,
    val pinError: String? = null,
    val pinBusy: Boolean = false,

    // session / user
    val userTitle: String? = null,
    val userThumb: String? = null,
    val serverName: String? = null,

    // home
    val homeRows: List<HomeRow> = emptyList(),
    val hero: PlexItem? = null,
    val heroItems: List<PlexItem> = emptyList(),

    // detail
    val detail: PlexItem? = null,
    val seasons: List<PlexItem> = emptyList(),
    val episodes: List<PlexItem> = emptyList(),

    // library
    val libraryItems: List<PlexItem> = emptyList(),
    val sections: List<PlexSection> = emptyList(),
    val selectedSectionKey: String? = null,
    val libSort: String = "addedAt:desc",
    val libUnwatched: Boolean = false,
    val libMode: String = "items",
    val genres: List<Pair<String, String>> = emptyList(),
    // null = no genre filter
    val genreId: String? = null,

    // search
    val searchQuery: String = "",
    val searchScope: String = "all",
    val searchResults: List<PlexItem> = emptyList(),
    val searchGroups: List<PlexRepository.SearchGroup> = emptyList(),
    val recentSearches: List<String> = emptyList(),

    val homeOrder: List<Pair<String, String>> = emptyList(),
    val homeHidden: Set<String> = emptySet(),
    val homeCw: Boolean = true,
    val status: String? = null,
    val loading: Boolean = false,
    val error: String? = null,

    val serverReady: Boolean = false,

    val demoMode: Boolean = false,

    // live TV
    val liveTab: String = "guide",
    val liveChannels: List<LiveChannel> = emptyList(),
    val liveGuide: Map<String, List<LiveProgram>> = emptyMap(),
    val liveSubs: List<LiveSubscription> = emptyList(),
    val liveRecordings: List<PlexItem> = emptyList(),
    val liveStatus: String? = null,
    val liveDvrId: String? = null,

    // music
    val musicTab: String = "artists",
    val musicArtists: List<PlexItem> = emptyList(),
    val musicAlbums: List<PlexItem> = emptyList(),
    val musicPlaylists: List<PlexItem> = emptyList(),
    val musicRecent: List<PlexItem> = emptyList(),
    val musicTracks: List<PlexItem> = emptyList(),
    val musicStatus: String? = null,
    val musicLoading: Boolean = false,
    val musicLoadedTabs: Set<String> = emptySet(),
    val musicError: String? = null,

    // ── Pagination state ──────────────────────────────────────────
    val libTotal: Int? = null,
    val libExhausted: Boolean = false,
    val libLoadingMore: Boolean = false,
    val searchTotal: Int? = null,
    val searchExhausted: Boolean = false,
    val searchLoadingMore: Boolean = false,
    val epTotal: Int? = null,
    val epExhausted: Boolean = false,
    val epLoadingMore: Boolean = false,
    val epSeasonId: String? = null,
    val musicSectionKey: String? = null,
    val musicExhausted: Boolean = false,
    val musicLoadingMore: Boolean = false,
    val musicTotal: Int? = null,
    val liveRecTotal: Int? = null,
    val liveRecExhausted: Boolean = false,
    val liveRecLoadingMore: Boolean = false,

    val playEpisode: PlexItem? = null,

    val deepPlayId: String? = null,

    val focusEpisodeId: String? = null,

    // self-update
    val updateAvailable: UpdateOffer? = null,
    val updateProgress: Float? = null,

    // music drill state
    val musicArtist: PlexItem? = null,
    val musicAlbum: PlexItem? = null,
    val musicTopTracks: List<PlexItem> = emptyList(),
    val artistAlbums: List<PlexItem> = emptyList(),
    val focusTrackId: String? = null,

    val libraryFocusId: String? = null,

    val libraryScrollIndex: Int = 0,

    val menuHiddenLibraries: Set<String> = emptySet(),

    val homeRowOrder: List<String> = emptyList(),
    val homeRowHidden: Set<String> = emptySet(),

    val bootstrapping: Boolean = false,

    val lyricsFullScreen: Boolean = false,

    val jumpLetters: List<Pair<String, Int>> = emptyList(),

    val musicJumpLetters: Map<String, List<Pair<String, Int>>> = emptyMap(),

    val musicJumpIndex: Int = -1,
    val musicJumpTab: String? = null,
    val musicJumpNonce: Int = 0,
)
