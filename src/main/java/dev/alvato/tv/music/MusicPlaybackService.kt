/*
 * Runs music playback in a foreground media service. The service owns one ExoPlayer and one
 * MediaSession, built in onCreate and released in onDestroy, and it registers itself in the
 * application's musicService holder so other code can call playQueue, toggle, skip and the other
 * controls. The queue is handed to ExoPlayer as a playlist of MediaItems, while the service keeps
 * its own tracks/index copy to know which PlexItem is current. Track changes come from playQueue
 * or from the player's item transitions, and both go through onTrackChanged, which updates the
 * notification and refetches lyrics. Player callbacks, bumpUi and a 500ms ticker keep the
 * nowPlaying StateFlow in step.
 */
package dev.alvato.tv.music

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

import dev.alvato.tv.AlvaToApp
import dev.alvato.tv.data.PlexItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Music playback service over Media3 ExoPlayer: the queue is handed to ExoPlayer as a MediaItem
 * playlist, with queue navigation. A [MediaSession] exposes the player to system media controls.
 */
@UnstableApi
class MusicPlaybackService : MediaSessionService() {

    /**
     * UI mirror of the playback state. [positionMs]/[durationMs] are refreshed by [bumpUi] and by a
     * 500ms position ticker; [lyrics]/[lyricsReady] are set when the current track's lyrics fetch ends.
     */
    data class NowPlaying(
        val track: PlexItem? = null,
        val queue: List<PlexItem> = emptyList(),
        val index: Int = 0,
        val playing: Boolean = false,
        val positionMs: Long = 0,
        val durationMs: Long = 0,
        val lyrics: Lyrics? = null,
        val lyricsReady: Boolean = false,
        val shuffle: Boolean = false,
        val repeatMode: Int = Player.REPEAT_MODE_OFF,
        val ended: Boolean = false,
    )

    /**
     * The lyrics and ticker coroutines run here on the main thread, so they can touch the player
     * directly. The SupervisorJob keeps one failed child from cancelling the other. Both jobs are
     * cancelled one by one in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var session: MediaSession? = null
    private var tickerJob: Job? = null
    private var lyricsJob: Job? = null
    private var player: ExoPlayer? = null
    /**
     * The service's own copy of the queue and current position; onMediaItemTransition keeps index
     * equal to the player's currentMediaItemIndex.
     */
    private var tracks: List<PlexItem> = emptyList()
    private var index = 0
    private val nowPlayingState = MutableStateFlow(NowPlaying())
    val nowPlaying: StateFlow<NowPlaying> = nowPlayingState.asStateFlow()

    /**
     * How a track's stream URL is resolved. null => [AlvaToApp.musicRepo]'s playUrl.
     */
    internal var urlFor: ((PlexItem) -> String)? = null

    /**
     * Null before onCreate has built the session or after onDestroy has cleared it.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo) = session

    override fun onCreate() {
        super.onCreate()
        ensureChannel()
        val p = ExoPlayer.Builder(this)
            .setAudioAttributes(
                AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build(),
                true,
            )
            // Pause when the audio output becomes noisy (e.g. headphones unplugged).
            .setHandleAudioBecomingNoisy(true)
            .build()
        p.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                nowPlayingState.value = nowPlayingState.value.copy(playing = isPlaying)
            }
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    nowPlayingState.value = nowPlayingState.value.copy(playing = false, ended = true)
                }
                bumpUi()
            }
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                // The index check skips onTrackChanged when playQueue has already set index, e.g.
                // playQueue(list, 2) sets index 2, then the transition reports 2 and only bumpUi
                // runs.
                val i = player?.currentMediaItemIndex ?: return
                if (i in tracks.indices && i != index) { index = i; onTrackChanged() } else bumpUi()
            }
        })
        player = p
        // The session wraps the same player, so system media controls and this service act on one
        // shared playback state.
        session = MediaSession.Builder(this, p).build()
        (application as AlvaToApp).musicService.set(this)
        // Shows the ongoing notification at once with fixed text; each later startForeground call
        // with the same NOTIF_ID replaces it with the current track's text.
        startForeground(NOTIF_ID, buildNotification("Fatal Glass Music"))
        startPositionTicker()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_PLAY ->  { player?.play(); }
            ACTION_PAUSE -> { player?.pause(); }
            ACTION_SKIP_NEXT -> skip(1)
            ACTION_SKIP_PREV -> skip(-1)
            ACTION_STOP -> stopPlayback()
        }
        // A sticky service may be recreated with a null intent, which matches no branch and so
        // does nothing.
        return START_STICKY
    }

    // Ongoing foreground notification owned by the music service.
    private fun buildNotification(text: String) = androidx.core.app.NotificationCompat
        .Builder(this, CHANNEL)
        .setContentTitle("Fatal Glass")
        .setContentText(text)
        .setSmallIcon(android.R.drawable.ic_media_play)
        .setContentIntent(
            android.app.PendingIntent.getActivity(
                this, 0, Intent(this, dev.alvato.tv.MainActivity::class.java),
                android.app.PendingIntent.FLAG_IMMUTABLE or android.app.PendingIntent.FLAG_UPDATE_CURRENT,
            ),
        )
        .setOngoing(true)
        .build()

    private fun ensureChannel() {
        val nm = getSystemService(NotificationManager::class.java)
        // Runs on every onCreate; creating a channel that already exists with the same id does not
        // add a second one.
        nm.createNotificationChannel(NotificationChannel(CHANNEL, "Music", NotificationManager.IMPORTANCE_LOW))
    }

    companion object {
        const val ACTION_PLAY = "dev.alvato.tv.music.PLAY"
        const val ACTION_PAUSE = "dev.alvato.tv.music.PAUSE"
        const val ACTION_SKIP_NEXT = "dev.alvato.tv.music.NEXT"
        const val ACTION_SKIP_PREV = "dev.alvato.tv.music.PREV"
        const val ACTION_STOP = "dev.alvato.tv.music.STOP"
        private const val NOTIF_ID = 42
        const val CHANNEL = "fg_music"
    }

    override fun onDestroy() {
        tickerJob?.cancel(); tickerJob = null
        lyricsJob?.cancel(); lyricsJob = null
        (application as AlvaToApp).musicService.compareAndSet(this, null)
        session?.release()
        player?.release()
        session = null
        player = null
        super.onDestroy()
    }

    /** Replace the queue with [list], starting at [startIndex]. */
    fun playQueue(list: List<PlexItem>, startIndex: Int = 0) {
        tracks = list
        // Clamps the start index, e.g. 3 items and startIndex 5 give 2. An empty list gives 0,
        // because coerceAtLeast stops coerceIn(0, -1) from throwing.
        index = startIndex.coerceIn(0, (list.size - 1).coerceAtLeast(0))
        val app = application as AlvaToApp
        // Without a player, tracks and index are still replaced but nothing is queued or played.
        val p = player ?: return
        val resolve = urlFor ?: { t: PlexItem -> app.musicRepo.playUrl(t) }
        // The whole queue is handed to ExoPlayer at once.
        p.setMediaItems(
            list.map { MediaItem.Builder().setUri(resolve(it)).setMediaId(it.id).build() },
            index,
            0L,
        )
        p.prepare()
        p.play()
        // Shuffle and repeat live on the player and survive a queue replacement, so they are read
        // back from it instead of being reset.
        nowPlayingState.value = nowPlayingState.value.copy(
            shuffle = p.shuffleModeEnabled, repeatMode = p.repeatMode, ended = false,
        )
        onTrackChanged()
    }

    /** Sync [nowPlaying] and launch the lyrics fetch for the current track. */
    private fun onTrackChanged() {
        val app = application as AlvaToApp
        // An empty queue or an out-of-range index leaves the notification and lyrics untouched.
        val t = tracks.getOrNull(index) ?: return
        // When showTitle is null the text starts with the dash.
        startForeground(NOTIF_ID, buildNotification("${t.showTitle ?: ""} — ${t.title}"))
        bumpUi()
        // Lyrics is track-scoped: drop the old track's immediately (so the pane never shows stale
        // lines) and fetch this track's.
        nowPlayingState.value = nowPlayingState.value.copy(lyrics = null, lyricsReady = false)
        // Cancels the previous track's fetch so a slow answer for it cannot land after this
        // track's.
        lyricsJob?.cancel()
        lyricsJob = scope.launch {
            // runCatching turns a failed fetch into null lyrics, which still marks lyricsReady. It
            // also swallows cancellation, which is why isActive is checked next.
            val lyr = runCatching { withContext(Dispatchers.IO) { app.musicRepo.lyricsFor(t) } }.getOrNull()
            if (!isActive) return@launch
            nowPlayingState.value = nowPlayingState.value.copy(lyrics = lyr, lyricsReady = true)
        }
    }

    fun toggle() {
        val p = player ?: return
        if (p.isPlaying) {
            p.pause()
        } else {
            // After the queue has ended, play resumes from the first queue item at 0 ms.
            if (p.playbackState == Player.STATE_ENDED) {
                // At the end of a track: seek back to its start before playing.
                p.seekTo(0, 0L)
                nowPlayingState.value = nowPlayingState.value.copy(ended = false)
            }
            p.play()
        }
    }

    /** Jump to [trackIndex] and play. */
    fun playAt(trackIndex: Int) {
        val p = player ?: return
        // Indexes outside the queue are ignored, and the player state stays unchanged.
        if (trackIndex !in tracks.indices) return
        p.seekTo(trackIndex, 0L)
        // A player that is idle after stop or finished at the end has to be prepared again before
        // play has any effect.
        if (p.playbackState == Player.STATE_ENDED || p.playbackState == Player.STATE_IDLE) p.prepare()
        p.play()
        nowPlayingState.value = nowPlayingState.value.copy(ended = false)
        bumpUi()
    }

    /** Seek to an absolute [positionMs]. */
    fun seekTo(positionMs: Long) {
        player?.seekTo(positionMs)
    }

    /** Enable/disable shuffle (keeps the current track). */
    fun setShuffle(on: Boolean) {
        player?.shuffleModeEnabled = on
        nowPlayingState.value = nowPlayingState.value.copy(shuffle = on)
    }

    /** Cycle repeat: off -> all -> one -> off. */
    fun cycleRepeat() {
        val p = player ?: return
        // The else branch covers REPEAT_MODE_ONE, so the cycle goes back to off.
        val next = when (p.repeatMode) {
            Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
            Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
            else -> Player.REPEAT_MODE_OFF
        }
        p.repeatMode = next
        nowPlayingState.value = nowPlayingState.value.copy(repeatMode = next)
    }

    /** Stop playback entirely and clear the queue. */
    fun stopPlayback() {
        // The ticker is started only in onCreate, so once cancelled here it stays off for this
        // service instance.
        tickerJob?.cancel(); tickerJob = null
        player?.stop(); player?.clearMediaItems()
        // Reset the mirror but keep the playback-mode preferences (shuffle/repeat).
        val repeatKept = player?.repeatMode ?: Player.REPEAT_MODE_OFF
        val shuffleKept = player?.shuffleModeEnabled ?: false
        nowPlayingState.value = NowPlaying(shuffle = shuffleKept, repeatMode = repeatKept)
        // Ends the service, which leads to onDestroy releasing the player and session.
        stopSelf()
    }

    fun skip(delta: Int) {
        if (tracks.isEmpty()) return
        val p = player ?: return
        when {
            // Forward from the last item wraps to the first. With repeat-all, hasNextMediaItem is
            // already true there, and ExoPlayer wraps the same way on its own.
            delta > 0 -> if (p.hasNextMediaItem()) p.seekToNextMediaItem() else p.seekTo(0, 0L)
            // Back within the first 3 s moves to the previous item, e.g. at 2 s on item 3 it goes
            // to item 2. Past 3 s, or on the first item, it restarts the current item.
            delta < 0 -> if (p.currentPosition > 3000 || !p.hasPreviousMediaItem()) p.seekTo(
                p.currentMediaItemIndex,
                0L,
            ) else p.seekToPreviousMediaItem()
        }
        if (p.playbackState == Player.STATE_ENDED || p.playbackState == Player.STATE_IDLE) p.prepare()
        p.play()
        nowPlayingState.value = nowPlayingState.value.copy(ended = false)
        bumpUi()
    }

    /**
     * Refresh the UI mirror from the current track and the player's state, position and duration.
     */
    private fun bumpUi() {
        // getOrNull gives a null track for an empty queue, so the mirror shows no track.
        val t = tracks.getOrNull(index)
        val player = player
        nowPlayingState.value = nowPlayingState.value.copy(
            track = t,
            queue = tracks,
            index = index,
            playing = player?.isPlaying == true,
            positionMs = player?.currentPosition ?: 0L,
            durationMs = player?.duration?.takeIf { it > 0 } ?: ((t?.duration ?: 0.0) * 1000).toLong(),
        )
    }

    // 500ms position ticker: keeps nowPlaying.positionMs advancing between bumpUi calls.
    private fun startPositionTicker() {
        tickerJob?.cancel()
        tickerJob = scope.launch {
            while (isActive) {
                delay(500)
                // Ends the loop once onDestroy has cleared the player.
                val p = player ?: break
                // Keeps the last known duration while the player does not report one yet.
                val dur = p.duration.takeIf { it > 0 } ?: nowPlayingState.value.durationMs
                nowPlayingState.value = nowPlayingState.value.copy(
                    playing = p.isPlaying,
                    positionMs = p.currentPosition.coerceAtLeast(0L),
                    durationMs = dur.coerceAtLeast(0L),
                )
            }
        }
    }

    /**
     * Returns the service's own list, which playQueue replaces as a whole.
     */
    fun queue(): List<PlexItem> = tracks

    /** Relative seek (ms; negative = back), clamped to the track. */
    fun seekBy(deltaMs: Long) {
        val p = player ?: return
        // Clamps to the track, e.g. 10000 + -15000 gives 0, and 175000 + 10000 gives 180000 for a
        // 180000 ms track. An unknown duration removes the upper bound.
        val target = (p.currentPosition + deltaMs).coerceAtLeast(0L)
        val dur = p.duration.takeIf { it > 0 } ?: Long.MAX_VALUE
        p.seekTo(minOf(target, dur))
        bumpUi()
    }

    fun current(): PlexItem? = tracks.getOrNull(index)
    /**
     * Calls made straight on this player reach nowPlaying only through the listener and the
     * ticker.
     */
    fun exo(): ExoPlayer? = player
}
