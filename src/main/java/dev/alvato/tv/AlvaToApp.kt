package dev.alvato.tv

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import dev.alvato.tv.data.AppPrefs
import dev.alvato.tv.data.PlexRepository
import dev.alvato.tv.data.StreamPrefs
import dev.alvato.tv.diag.DiagLog
import dev.alvato.tv.installs.InstallPing
import dev.alvato.tv.live.LiveChannel
import dev.alvato.tv.live.LiveTvRepository
import dev.alvato.tv.music.MusicPlaybackService
import dev.alvato.tv.music.MusicRepository
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import okhttp3.OkHttpClient

class AlvaToApp : Application(), ImageLoaderFactory {

    /**
     * These are assigned in onCreate; reading one before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var prefs: AppPrefs
        private set
    lateinit var plex: PlexRepository
        private set
    lateinit var streamPrefs: StreamPrefs
        private set

    /** One shared HTTP client for Plex, live TV, music and image loading. */
    val http: OkHttpClient by lazy {
        // Built once, on first access, which happens in onCreate when plex is constructed.
        OkHttpClient.Builder()
            .connectTimeout(20L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .followRedirects(true)
            // Sends the named hosts to the stand-in server when -Dalvato.standin is set (tests, runs).
            .addInterceptor(StandInHosts)
            .build()
    }

    lateinit var live: LiveTvRepository
        private set
    lateinit var musicRepo: MusicRepository
        private set

    /** The running music playback service, or null when there is none. */
    val musicService = AtomicReference<MusicPlaybackService?>(null)

    // Handoff slots for OS entry points, set by MainActivity (see onCreate / onNewIntent /
    // onKeyDown). AtomicReference gives a thread-safe read and write of each slot.
    val pendingDest = AtomicReference<Dest?>(null)
    /** A search string from an OS search intent or the remote's search key. */
    val pendingSearchQuery = AtomicReference<String?>(null)
    /** A playable target parsed from an ACTION_VIEW link; null means nothing pending. */
    val pendingPlay = AtomicReference<PlayLink.Target?>(null)
    /**
     * Each field is published to other threads on its own; the list and index are not updated as a
     * pair.
     */
    @Volatile var liveChannelList: List<LiveChannel> = emptyList()
    @Volatile var liveChannelIndex: Int = 0

    override fun onCreate() {
        super.onCreate()
        // Install the crash handler first so startup failures are captured.
        DiagLog.installCrashHandler()
        DiagLog.i("app", "AlvaToApp onCreate")
        // Order matters: prefs must exist before the repositories that take it, and all of them
        // share the one http client.
        prefs = AppPrefs(this)
        plex = PlexRepository(http, prefs)
        streamPrefs = StreamPrefs(this)
        live = LiveTvRepository(http, prefs, null, null)
        // The music cache sits under the app cache dir, which the system may clear.
        musicRepo = MusicRepository(http, prefs).apply { cacheDir = File(this@AlvaToApp.cacheDir, "music") }

        if (BuildConfig.INSTALL_PING_URL.isNotBlank()) {
            // With "1.0.2" the version passes unchanged; a "-debug" suffix would be stripped.
            InstallPing.onLaunch(this, http, "1.0.2".removeSuffix("-debug"), BuildConfig.INSTALL_PING_URL, false)
        }

        // Re-bind the server-bound repositories whenever Plex switches to a new base URL.
        plex.onBaseChanged = { newBase ->
            val token = plex.authToken()
            // With a null or blank token the repositories stay bound to the old server, though the
            // host is still logged.
            if (!token.isNullOrBlank()) bindServer(newBase, token)
            // Log only the host part of the new base URL.
            DiagLog.i(
                "auth",
                "bound image/live/music to new base host=${newBase.substringAfter("://").substringBefore('/')}"
            )
        }
    }

    fun bindServer(baseUrl: String?, token: String?) {
        // Both values are required; if either is null this returns before any repository is
        // rebound, so none is bound only partly.
        plex.setServer(baseUrl ?: return, token ?: return)
        live.bind(baseUrl, token)
        musicRepo.bind(baseUrl, token)
    }

    override fun newImageLoader(): ImageLoader {
        val builder = ImageLoader.Builder(this)
        builder.okHttpClient(http)
        // Rebuild the default request options with only the transition replaced (a 100 ms crossfade).
        builder.crossfade(100)
        return builder.build()
    }
}
