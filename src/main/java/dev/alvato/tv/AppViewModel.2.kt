package dev.alvato.tv

import androidx.lifecycle.ViewModel
import dev.alvato.tv.data.AppPrefs
import dev.alvato.tv.data.Friendly
import dev.alvato.tv.data.PickedServer
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.data.PlexRepository
import dev.alvato.tv.data.PlexSection
import dev.alvato.tv.data.PlexServer
import dev.alvato.tv.data.ServerPicker
import dev.alvato.tv.diag.DiagLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class AppViewModel(internal val app: AlvaToApp) : ViewModel() {
    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    internal val plex: PlexRepository
        get() = app.plex

    internal val prefs: AppPrefs
        get() = app.prefs

    private suspend fun connectServers() {
        // Clear any earlier error and demo flag before retrying, so stale state never shows during
        // a new attempt.
        _state.update {
            it.copy(
                statusMessage = "Finding servers\u2026",
                connecting = true,
                error = null,
                demoMode = false,
            )
        }
        try {
            val token = prefs.token() ?: throw IllegalStateException("No auth token")
            // The server list is read from plex.tv with the account token. The repository is
            // repointed at the chosen server only after a connection is picked.
            plex.setServer("https://plex.tv", token)
            val servers = plex.listServers()
            DiagLog.i("auth", "resources servers=${servers.size}")
            // Prefer an owned server, then any server, then whatever the account lists first.
            val server: PlexServer = servers.firstOrNull { it.owned && it.provides.contains("server") }
                ?: servers.firstOrNull { it.provides.contains("server") }
                ?: servers.firstOrNull()
                ?: throw IllegalStateException("No Plex servers on this account")
            // The picked connection carries its own access token. That token, not the account
            // token, is saved and used for every later server call.
            val picked: PickedServer = ServerPicker.pick(app.http, server, token, prefs.clientId())
            prefs.saveServer(
                picked.baseUrl,
                server.name,
                server.clientId,
                picked.accessToken,
                ServerPicker.connectionsToJson(server),
            )
            // Point both the repository and the app-level binding at the same server and token, so
            // later requests agree.
            plex.setServer(picked.baseUrl, picked.accessToken)
            app.bindServer(picked.baseUrl, picked.accessToken)
            val baseUrl = picked.baseUrl
            DiagLog.i(
                "auth",
                "server=${server.name} via=${picked.via} host=" +
                    baseUrl.substringAfter("://", baseUrl).substringBefore('/'),
            )
            _state.update {
                it.copy(
                    dest = Dest.Home,
                    serverName = server.name,
                    statusMessage = null,
                    connecting = false,
                    error = null,
                    connected = true,
                    demoMode = false,
                )
            }
            DiagLog.setScreen("Home")
            // State is marked connected first, so the update check and home refresh run against
            // the newly bound server.
            maybeAutoCheckUpdate()
            refreshHomeInternal()
        } catch (e: Exception) {
            DiagLog.e("auth", "connectServers failed", e)
            // Every failure still lands on Home, with the error shown and connected cleared. This
            // covers a missing token, an empty server list and a failed pick.
            _state.update {
                it.copy(
                    dest = Dest.Home,
                    statusMessage = null,
                    connecting = false,
                    error = Friendly.message(e, "Couldn't connect to your Plex server"),
                    connected = false,
                    demoMode = false,
                )
            }
        }
    }

    /**
     * Durations are in seconds: 7860.0 is 2 h 11 min. The episode's 900.0 offset is 15 min into
     * 47.
     */
    internal fun demoItems(): List<PlexItem> {
        val genres = listOf("Sci-Fi")
        return listOf(
            PlexItem(
                "d1", "movie", "Horizon Line",
                summary = "A frozen world awakens under the aurora.",
                year = 2024,
                durationSec = 7860.0,
                genres = genres,
                quality = "4K HDR",
            ),
            PlexItem(
                "d2", "episode", "Beyond the Void",
                grandparentTitle = "Echoes of Aurora",
                episodeLabel = "S1 E6",
                durationSec = 2820.0,
                viewOffsetSec = 900.0,
            ),
            PlexItem(
                "d3", "movie", "Starfall",
                year = 2024,
                durationSec = 8520.0,
                quality = "4K",
            ),
            PlexItem(
                "d4", "movie", "Neon Drift",
                year = 2023,
                durationSec = 6300.0,
            ),
            PlexItem(
                "d5", "show", "Tides of Ice",
                summary = "A frozen world awakens as ancient ice reveals a dark secret.",
                year = 2022,
                leafCount = 16,
                childCount = 2,
            ),
            PlexItem(
                "d6", "movie", "Obsidian Sky",
                year = 2021,
                durationSec = 7200.0,
            ),
        )
    }

    /**
     * demoItems() is never empty, so first() cannot throw. The TV Shows row shuffles a copy,
     * leaving the Movies row in its fixed order.
     */
    private fun loadDemoHome() {
        val items = demoItems()
        _state.update {
            it.copy(
                hero = items.first(),
                continueWatching = items.take(5),
                rows = listOf(
                    HomeRow("Continue Watching", items.take(5), false, showProgress = true),
                    HomeRow("Movies", items, true),
                    HomeRow("TV Shows", items.toMutableList().apply { shuffle() }, true),
                ),
                sections = listOf(
                    PlexSection("1", "Movies", "movie"),
                    PlexSection("2", "TV Shows", "show"),
                ),
                libraryItems = items,
                librarySectionId = "1",
                statusMessage = null,
                demoMode = true,
            )
        }
    }
}
