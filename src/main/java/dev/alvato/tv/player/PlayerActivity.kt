/*
 * Runs full-screen playback of one media item or live channel on a TV device. onCreate reads the
 * intent extras, builds a single ExoPlayer with a listener, then takes one of three paths: play a
 * live URL, show a demo overlay, or fetch metadata and call startPlayback. Methods never change
 * `ui` in place; they replace it with a copy, and the Compose PlayerChrome redraws from it. Audio,
 * subtitle and quality picks write their choice into `ui` first and then restart startPlayback at
 * the current position, which picks direct play or an HLS transcode. Progress reports go out
 * through fireTimeline until the `destroyed` flag is set by finishSaving or onDestroy, and both of
 * those release the player.
 */
package dev.alvato.tv.player

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.annotation.VisibleForTesting
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import dev.alvato.tv.AlvaToApp
import dev.alvato.tv.Dest
import dev.alvato.tv.R
import dev.alvato.tv.data.Friendly
import dev.alvato.tv.data.PlayerTextTrack
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.data.QualityPresets
import dev.alvato.tv.data.StreamPref
import dev.alvato.tv.data.StreamTrack
import dev.alvato.tv.data.SubtitleSelect
import dev.alvato.tv.diag.DiagLog
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.screens.PlayerOverlay
import dev.alvato.tv.ui.screens.PlayerOverlayState
import dev.alvato.tv.ui.screens.audioTrackLabel
import dev.alvato.tv.ui.screens.resolutionBadgeFor
import dev.alvato.tv.ui.screens.formatPlayerTime
import dev.alvato.tv.ui.theme.AlvaToTheme
import dev.alvato.tv.ui.theme.Type
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.max
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PlayerActivity : ComponentActivity() {
  /**
   * Holds all screen state. Every write replaces the whole value with a copy of the current one,
   * so two writers that both copy from the same old value can overwrite each other's fields.
   */
  val ui = mutableStateOf(PlayerUiState())
  /**
   * Built in onCreate and set to null by releasePlayer. Callers use `?.` or return early, so calls
   * made after release do nothing.
   */
  internal var player: ExoPlayer? = null

  private var item: PlexItem? = null
  /**
   * Transcode session id. startPlayback sets it, either to a fresh id for forced HLS or to the one
   * in the play decision. It is sent with every timeline report and passed to stopTranscode.
   */
  private var session: String = ""
  /**
   * Set to "direct", "hls" or "live" here, or to whatever decidePlay returns. It decides error
   * fallback, whether to seek after prepare, how subtitles are applied and whether a transcode
   * must be stopped.
   */
  private var mode: String = "direct"
  /**
   * BIF index as (position in ms, thumbnail path) pairs for the current part. When it is empty,
   * scrubbing shows only a time label.
   */
  private var bif = emptyList<Pair<Long, String>>()
  @VisibleForTesting internal var loadCount = 0
  private val handler = Handler(Looper.getMainLooper())
  /**
   * Atomic flag set by finishSaving and onDestroy. After it is set, the timeline loop ends and
   * fireTimeline sends only forced reports.
   */
  private val destroyed = AtomicBoolean(false)
  private var timelineJob: Job? = null
  private var sleepJob: Job? = null
  private var showId: String? = null
  /**
   * True only when a non-blank live URL was given. It turns off timeline reports and subtitle
   * overrides, and makes up/down surf channels while the controls are hidden.
   */
  private var liveMode = false
  private var liveChannelId: String? = null
  private var liveDvrId: String? = null
  /**
   * Id of the item now playing. When it is blank, fireTimeline sends nothing. playItem changes it
   * to the next episode.
   */
  private var ratingKey: String = ""

  private var longLeft = false
  private var longRight = false
  /**
   * Signature of the last logged text-track list. syncTrackLabels uses it to log only when the
   * list changes.
   */
  private var lastTrackLog = ""

  /**
   * Casts the application, so the activity must run inside AlvaToApp.
   */
  val app: AlvaToApp
    get() = application as AlvaToApp

  @VisibleForTesting internal val modeForTest: String
    get() = mode

  @VisibleForTesting internal val playerForTest: ExoPlayer?
    get() = player

  @VisibleForTesting internal val uiForTest: PlayerUiState
    get() = ui.value

  /**
   * Intent extra keys. playItem writes EXTRA_ID, EXTRA_TITLE, EXTRA_SUB and EXTRA_START back into
   * this activity's intent, so they always describe the episode now playing.
   */
  companion object {
    const val EXTRA_ID = "id"
    const val EXTRA_TITLE = "title"
    const val EXTRA_SUB = "sub"
    const val EXTRA_DEMO = "demo"
    const val EXTRA_START = "start"
    const val EXTRA_URL = "url"
    const val EXTRA_LIVE_URL = "live_url"
    const val EXTRA_LIVE_CHANNEL_ID = "live_ch"
    const val EXTRA_LIVE_DVR_ID = "live_dvr"
  }

  /**
   * Fills `ui` from the extras before any media loads, so the first frame already shows the title
   * and controls. The player and content are created before the branches, so the live, demo and
   * normal paths all draw with a player attached.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    DisplayHelper.keepScreenOn(this, true)
    // Also keep the screen on through the window flag (FLAG_KEEP_SCREEN_ON)
    window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    ratingKey = intent.getStringExtra(EXTRA_ID).orEmpty()
    val demo = intent.getBooleanExtra(EXTRA_DEMO, false)
    // -1 means no explicit start was given, so the resume rule further down uses the item's view
    // offset instead.
    val startMs = intent.getLongExtra(EXTRA_START, -1L)
    val titleExtra = intent.getStringExtra(EXTRA_TITLE) ?: "Fatal Glass"
    val subLabel = intent.getStringExtra(EXTRA_SUB)
    val liveUrl = intent.getStringExtra(EXTRA_LIVE_URL)
    liveChannelId = intent.getStringExtra(EXTRA_LIVE_CHANNEL_ID)
    liveDvrId = intent.getStringExtra(EXTRA_LIVE_DVR_ID)

    ui.value = ui.value.copy(
      live = liveUrl != null,
      title = titleExtra,
      subtitle = subLabel,
      controls = true,
    )

    player = ExoPlayer.Builder(this).build().also { p ->
      p.addListener(object : Player.Listener {
        // The player's own play/pause changes also show the controls and report to the timeline,
        // so transport keys need no separate report.
        override fun onIsPlayingChanged(isPlaying: Boolean) {
          bumpControls()
          fireTimeline(if (isPlaying) "playing" else "paused")
        }

        override fun onPlaybackStateChanged(state: Int) {
          // Set true only in STATE_BUFFERING; any other state clears the Buffering label.
          ui.value = ui.value.copy(buffering = state == Player.STATE_BUFFERING)
          val name = when (state) {
            Player.STATE_IDLE -> "idle"
            Player.STATE_BUFFERING -> "buffering"
            Player.STATE_READY -> "ready"
            Player.STATE_ENDED -> "ended"
            else -> "s$state"
          }
          DiagLog.i("player", "state=$name surface=SurfaceView video=${p.videoSize.width}x${p.videoSize.height} pos=${p.currentPosition} playing=${p.isPlaying}")
          // Reaching the end starts the up-next countdown or closes the player.
          if (state == Player.STATE_ENDED) onEnded()
        }
        override fun onVideoSizeChanged(videoSize: VideoSize) {
          DiagLog.i("player", "videoSizeChanged ${videoSize.width}x${videoSize.height} par=${videoSize.pixelWidthHeightRatio}")
        }
        override fun onRenderedFirstFrame() {
          DiagLog.i("player", "firstFrame rendered (decoder+surface OK)")
        }
        override fun onPlayerError(e: PlaybackException) {
          // Falls back only from direct mode with real metadata loaded. startPlayback(true) sets
          // mode to "hls", so an error after the fallback shows a message instead of retrying.
          if (mode == "direct" && !demo && item != null) {
            // Direct play failed: fall back to an HLS transcode.
            DiagLog.w("player", "direct failed → HLS: ${e.message}")
            lifecycleScope.launch { startPlayback(true, p.currentPosition) }
          } else {
            DiagLog.e("player", e.message ?: "Playback error", e)
            ui.value = ui.value.copy(error = Friendly.message(e, "This video couldn't play. Try again."))
          }
        }
        override fun onTracksChanged(tracks: Tracks) {
          // Text tracks from a new media item or HLS manifest arrive after prepare, so the chosen
          // subtitle is applied again on every track change.
          syncTrackLabels(tracks)
        }
      })
    }
    setContent { AlvaToTheme { PlayerActivityContent(this) } }

    // Live path: plays the URL with no metadata, timeline loop or stream prefs, and returns before
    // the item fetch.
    if (liveUrl != null && liveUrl.isNotBlank()) {
      liveMode = true
      mode = "live"
      lifecycleScope.launch {
        player?.let { p ->
          p.setMediaItem(MediaItem.fromUri(liveUrl))
          p.prepare()
          p.playWhenReady = true
          ui.value = ui.value.copy(error = null, mode = "live")
          bumpControls()
        }
      }
      return
    }

    // Demo or missing id: nothing loads. Only the overlay appears, with the given subtitle or the
    // demo text.
    if (demo || ratingKey.isBlank()) {
      ui.value = ui.value.copy(
        subtitle = subLabel ?: "Demo — connect Plex for real playback",
      )
      bumpControls()
      return
    }

    // Normal path: metadata, UI fields, BIF index and track choice, then playback and the 10 s
    // timeline loop. Any throw, including the missing-metadata error, turns into a user-facing
    // message, and playback does not start.
    lifecycleScope.launch {
      try {
        val item = app.plex.metadata(ratingKey) ?: error("Metadata missing")
        this@PlayerActivity.item = item
        showId = item.grandparentId
        // Match the display refresh rate to the media's frame rate.
        DisplayHelper.matchFrameRate(this@PlayerActivity, item.frameRate)
        ui.value = ui.value.withMeta(item).copy(
          subtitle = listOfNotNull(item.seasonEpisode, item.quality, item.videoCodec, item.audioCodec).joinToString(" · "),
          markers = item.markers,
          info = "${item.width ?: "?"}x${item.height ?: "?"} · ${item.videoCodec} · ${item.audioCodec} · ${item.container}",
        )
        // bif stays empty when the item has no part id.
        item.partId?.let { bif = app.plex.fetchBifIndexes(it) }

        // Resolve the effective audio and subtitle streams from the saved stream prefs
        val streamPref = app.streamPrefs.get(item.id, showId)
        // The saved audio id is used only if this item still has that stream. Otherwise it takes
        // the stream marked selected, then the first one, else null. Example: saved "7" with
        // streams 3 and 5, where 5 is selected, gives "5".
        val effectiveAudio: String? = streamPref.audioStreamId
          ?.takeIf { id -> item.audios.any { it.id == id } }
          ?: item.audios.firstOrNull { it.selected }?.id ?: item.audios.firstOrNull()?.id
        val effectiveSub: String = SubtitleSelect.initialId(streamPref.subtitleStreamId, item.subs)
        ui.value = ui.value.copy(
          audioId = effectiveAudio,
          subId = effectiveSub,
          audioLabel = item.audios.firstOrNull { it.id == effectiveAudio }?.let(::labelAudio) ?: ui.value.audioLabel,
          subLabel = SubtitleSelect.label(item.subs.firstOrNull { it.id == effectiveSub }),
          subOptions = subOptionsFor(item.subs),
          audioOptions = audioOptionsFor(item.audios),
          qualityId = app.prefs.playQualityId(),
        )
        // Done as a second copy because the label lookup reads qualityId, which the copy just
        // above wrote.
        ui.value = ui.value.copy(qualityLabel = QualityPresets.byId(ui.value.qualityId).label)

        // An explicit start extra wins. Otherwise it resumes from viewOffset, which is in seconds,
        // when that is over 10, else starts at 0. Example: viewOffset 95.5 gives 95500 ms; 8.0
        // gives 0.
        val start = when {
          startMs >= 0 -> startMs
          item.viewOffset > 10.0 -> (item.viewOffset * 1000).toLong()
          else -> 0L
        }
        startPlayback(false, start)
        startTimelineLoop()
      } catch (e: Throwable) {
        ui.value = ui.value.copy(error = Friendly.message(e, "Couldn't load this video. Try again."))
      }
    }
  }

  /**
   * Returns at once when no item is loaded, as in live or demo mode. It reads audio, subtitle and
   * quality from `ui`, so callers must write their choice there first. forceHls builds a transcode
   * URL with a new session; otherwise decidePlay returns mode, URL, start and session. After
   * loading, it saves the streams as prefs for the item and show and reports "playing".
   */
  suspend fun startPlayback(forceHls: Boolean, atMs: Long) {
    val item = this.item ?: return
    val preset = QualityPresets.byId(ui.value.qualityId)
    val audioId = ui.value.audioId
    val subId = ui.value.subId

    val url: String
    val startMs: Long
    if (forceHls) {
      // A UUID without dashes is 32 hex characters; take(24) keeps the first 24.
      val newSession = UUID.randomUUID().toString().replace("-", "").take(24)
      session = newSession
      // When the preset leaves bitrate or resolution null, 20000 and "1920x1080" are used. The
      // start offset atMs is passed into the URL.
      url = app.plex.hlsTranscodeUrl(item.id, preset.maxBitrate ?: 20000, preset.resolution ?: "1920x1080",
        atMs, audioId, subId, item.mediaIndex, session, item.partId)
      mode = "hls"
      startMs = atMs
    } else {
      val decision = app.plex.decidePlay(item, atMs, preset, audioId, subId)
      session = decision.session
      mode = decision.mode
      url = decision.url
      startMs = decision.startMs
    }
    ui.value = ui.value.copy(error = null, mode = mode)
    // If the player was released while the URL was being resolved, nothing loads, but `ui` already
    // shows the new mode.
    val p = player ?: return
    p.apply {
      // Clear text overrides left over from the previous media item before preparing.
      trackSelectionParameters = trackSelectionParameters.buildUpon()
        .clearOverridesOfType(C.TRACK_TYPE_TEXT).build()
      setMediaItem(MediaItem.fromUri(url))
      loadCount++
      prepare()
      // Only direct mode seeks after prepare. The HLS URL is built with the start offset.
      if (startMs > 0 && mode == "direct") seekTo(startMs)
      // Applies the speed kept in `ui` again after the new media item loads, so the user's choice
      // carries across restarts.
      playWhenReady = true; setPlaybackSpeed(ui.value.speed)
    }
    app.streamPrefs.save(item.id, showId, StreamPref(audioId, subId))
    fireTimeline("playing")
  }

  private fun audioOptionsFor(audios: List<StreamTrack>): List<Pair<String, String>> =
    audios.map { it.id to labelAudio(it) }
  /** "Off" first, then the item's subtitle tracks. */
  private fun subTracks(): List<StreamTrack> =
    listOf(StreamTrack("0", 3, null, null, null, "Off", false, false, false, null)) + (item?.subs ?: emptyList())
  /**
   * Lists the same choices as subTracks, with "0" → "Off" first.
   */
  private fun subOptionsFor(subs: List<StreamTrack>): List<Pair<String, String>> =
    listOf("0" to "Off") + subs.map { it.id to SubtitleSelect.label(it) }

  private fun labelAudio(a: StreamTrack) = audioTrackLabel(a)

  /**
   * Raises openSubsToken so each captions press gives a new value, even when the options haven't
   * changed.
   */
  private fun openSubPicker() {
    ui.value = ui.value.copy(
      subOptions = subOptionsFor(item?.subs ?: emptyList()),
      openSubsToken = ui.value.openSubsToken + 1,
    )
    bumpControls()
  }

  /**
   * Ids not on the item are ignored, and picking the current id only refreshes the controls. A
   * change restarts at the current position: it stays HLS if already HLS, otherwise decidePlay is
   * asked again.
   */
  fun pickAudio(id: String) {
    val a = (item?.audios ?: emptyList()).firstOrNull { it.id == id } ?: return
    if (a.id == ui.value.audioId) { bumpControls(); return }
    ui.value = ui.value.copy(audioId = a.id, audioLabel = labelAudio(a))
    bumpControls()
    lifecycleScope.launch { startPlayback(mode == "hls", player?.currentPosition ?: 0L) }
  }

  /**
   * null and "0" both mean off, so choosing Off while subId is null does nothing. In direct play,
   * a track the player can switch to is applied against the current tracks and saved with no
   * reload. Any other case restarts as HLS at the current position.
   */
  fun pickSub(id: String) {
    val full = item ?: return
    val track = subTracks().firstOrNull { it.id == id } ?: return
    if (track.id == (ui.value.subId ?: "0")) { bumpControls(); return }
    ui.value = ui.value.copy(subId = track.id, subLabel = SubtitleSelect.label(track))
    if (mode == "direct" && SubtitleSelect.switchInPlayer(track)) {
      // Passing null makes applySubtitle read the player's current tracks.
      applySubtitle(null)
      lifecycleScope.launch {
        app.streamPrefs.save(full.id, showId, StreamPref(ui.value.audioId, track.id))
      }
      bumpControls()
    } else {
      // Restart as an HLS transcode with the chosen subtitle stream.
      lifecycleScope.launch { startPlayback(true, player?.currentPosition ?: 0L) }
    }
  }

  /**
   * Moves to the next option and wraps around. Example: options [0, 12, 15] with subId "15" gives
   * (2+1)%3 = 0, which is Off. An id not in the list gives -1, which maps to Off. The list always
   * holds at least Off, so the modulo never divides by zero.
   */
  fun cycleSubs() {
    val opts = subTracks()
    val ids = opts.map { it.id }
    val i = (ids.indexOf(ui.value.subId ?: "0").let { if (it < 0) 0 else (it + 1) % ids.size })
    pickSub(ids[i])
  }

  /**
   * Intro is the first marker whose type starts with "intro". Credits is the first starting with
   * "credit" or "outro", or equal to "end"; updateSkipChips matches the same way. It seeks to the
   * marker's end (endSec × 1000 ms) and reports. A missing marker only refreshes the controls.
   */
  fun skipMarker(isIntro: Boolean) {
    val marker = if (isIntro) ui.value.markers.firstOrNull { it.type.startsWith("intro") }
      else ui.value.markers.firstOrNull { it.type.startsWith("credit") || it.type.startsWith("outro") || it.type == "end" }
    marker?.let { player?.seekTo((it.endSec * 1000).toLong()); fireTimeline("playing") }
    bumpControls()
  }

  /**
   * Unknown ids are ignored. The preset is saved before the restart. Presets that prefer direct
   * play go through decidePlay; others force HLS.
   */
  fun pickQuality(id: String) {
    val p = QualityPresets.all.firstOrNull { it.id == id } ?: return
    if (p.id == ui.value.qualityId) { bumpControls(); return }
    ui.value = ui.value.copy(qualityId = p.id, qualityLabel = p.label)
    lifecycleScope.launch {
      app.prefs.setPlayQualityId(p.id)
      startPlayback(!p.preferDirect, player?.currentPosition ?: 0L)
    }
  }

  /**
   * Kept in `ui` so startPlayback can apply it again after a reload.
   */
  fun pickSpeed(s: Float) {
    ui.value = ui.value.copy(speed = s)
    player?.setPlaybackSpeed(s)
    bumpControls()
  }

  fun pickSleep(mins: Int) {
    // A new choice replaces any running timer, and 0 just cancels it. When it fires, the timer
    // pauses playback and closes the player, saving progress.
    sleepJob?.cancel()
    ui.value = ui.value.copy(sleepMin = mins)
    if (mins > 0) {
      sleepJob = lifecycleScope.launch {
        pickSleepStop(this@PlayerActivity, mins)
      }
    }
    bumpControls()
  }

  fun togglePlay() {
    val p = player ?: return
    if (p.isPlaying) p.pause() else p.play()
    bumpControls()
  }

  /**
   * Only the lower bound, 0, is clamped here. The thumbnail and scrub label follow the target, and
   * the report uses the current play state.
   */
  fun seekBy(deltaMs: Long) {
    val p = player ?: return
    val target = (p.currentPosition + deltaMs).coerceAtLeast(0)
    p.seekTo(target)
    updateBifThumb(target)
    bumpControls()
    fireTimeline(if (p.isPlaying) "playing" else "paused")
  }

  /**
   * Same steps as seekBy, but with an absolute position.
   */
  fun seekTo(ms: Long) {
    val p = player ?: return
    val clamped = ms.coerceAtLeast(0)
    p.seekTo(clamped)
    updateBifThumb(clamped)
    bumpControls()
    fireTimeline(if (p.isPlaying) "playing" else "paused")
  }

  /**
   * Applies the selected subtitle to the player's text tracks: text off for "0", the matching
   * player track in direct play, otherwise the first text track the player exposes.
   */
  private fun applySubtitle(tracks: Tracks?) {
    // Live streams get no subtitle overrides.
    if (liveMode) return
    val p = player ?: return
    val t = tracks ?: p.currentTracks
    val subId = ui.value.subId ?: "0"
    // Clear text overrides first, then enable at most one text track.
    val tp = p.trackSelectionParameters.buildUpon().clearOverridesOfType(C.TRACK_TYPE_TEXT)
    when {
      subId == "0" -> tp.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
      mode != "direct" -> {
        // Not direct play: take the first text track the player exposes, if any.
        tp.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
        // Group indexes from textTracks refer to the same Tracks object, so t.groups[it.group] is
        // the group the track came from.
        textTracks(t).firstOrNull()?.let { tp.setOverrideForType(TrackSelectionOverride(t.groups[it.group].mediaTrackGroup, it.track)) }
      }
      else -> {
        val item = this.item ?: return
        val selected = item.subs.firstOrNull { it.id == subId }
        val texts = textTracks(t)
        // Maps the chosen stream to a player text track; a null result, or no selected stream,
        // leads to the text-off branch.
        val resolved = selected?.let { SubtitleSelect.match(item.subs, it, texts) }
        if (resolved != null) {
          tp.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
          tp.setOverrideForType(TrackSelectionOverride(t.groups[resolved.group].mediaTrackGroup, resolved.track))
        } else {
          // No player text track matches the selected stream: turn text off.
          if (texts.isNotEmpty()) DiagLog.w("subs", "no player track for sub $subId (index ${selected?.index}); text off")
          tp.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
        }
      }
    }
    val newTp = tp.build()
    // Writes only on change. onTracksChanged calls back into this method, so assigning on every
    // call would start selection again each time.
    if (newTp != p.trackSelectionParameters) p.trackSelectionParameters = newTp
  }

  /**
   * Example signature: "#1/en/English, #2/fr/null". The log line appears once per distinct track
   * list, but the subtitle is applied on every call.
   */
  private fun syncTrackLabels(tracks: Tracks) {
    val texts = textTracks(tracks)
    val sig = texts.joinToString { "#${it.id}/${it.language}/${it.label}" }
    if (sig != lastTrackLog) {
      lastTrackLog = sig
      DiagLog.i("subs", "mode=$mode text tracks: [$sig]")
    }
    applySubtitle(tracks)
  }

  /** The supported text (subtitle) tracks in [tracks], resolved to (group, track-index). */
  private fun textTracks(tracks: Tracks): List<PlayerTextTrack> {
    val indexedGroups = tracks.groups.mapIndexed { gi, g -> gi to g }
    return indexedGroups
      .filter { (_, g) -> g.type == C.TRACK_TYPE_TEXT }
      .flatMap { (gi, g) ->
        (0 until g.length).filter { g.isTrackSupported(it) }.map { ti ->
          val f = g.getTrackFormat(ti)
          PlayerTextTrack(gi, ti, f.id, f.language, f.label)
        }
      }
  }

  /**
   * Clears the thumbnail when there is no index but still sets the time label.
   */
  private fun updateBifThumb(ms: Long) {
    if (bif.isEmpty()) {
      ui.value = ui.value.copy(bifThumb = null, scrubLabel = formatPlayerTime(ms))
      return
    }
    // Use the BIF frame closest to the target position.
    val nearest = bif.minByOrNull { abs(it.first - ms) }
    ui.value = ui.value.copy(bifThumb = nearest?.second, scrubLabel = formatPlayerTime(ms))
  }

  /**
   * A chip shows from startSec until 0.5 s before endSec. Example: an intro from 30 to 90 s shows
   * while 30 ≤ pos < 89.5. It is called only from the 10 s timeline loop, so chips can appear up
   * to 10 s late. `ui` is written only when a flag changes.
   */
  private fun updateSkipChips(posSec: Double) {
    val intro = ui.value.markers.firstOrNull { it.type.startsWith("intro") }
    val credits = ui.value.markers.firstOrNull {
      it.type.startsWith("credit") || it.type.startsWith("outro") || it.type == "end"
    }
    val showIntro = intro != null && posSec >= intro.startSec && posSec < intro.endSec - 0.5
    val showCredits = credits != null && posSec >= credits.startSec && posSec < credits.endSec - 0.5
    if (ui.value.showSkipIntro != showIntro || ui.value.showSkipCredits != showCredits) {
      ui.value = ui.value.copy(showSkipIntro = showIntro, showSkipCredits = showCredits)
    }
  }

  /**
   * Stamps controlsEpoch, which restarts PlayerChrome's 5 s hide timer. focusScrub is set only
   * when the controls were hidden. Example: left/right from hidden pass true and focus the
   * scrubber; a later bump keeps that value.
   */
  internal fun bumpControls(showScrub: Boolean = false) {
    val wasHidden = !ui.value.controls
    ui.value = ui.value.copy(
      controls = true,
      controlsEpoch = System.currentTimeMillis(),
      focusScrub = if (wasHidden) showScrub else ui.value.focusScrub
    )
  }

  /**
   * Sends a forced stop report first. It closes the player for a non-episode, an episode with no
   * parent or when autoplay is off. Otherwise it looks up the child after the current one in the
   * parent's list and closes if there is none.
   */
  private fun onEnded() {
    fireTimeline("stopped", force = true)
    lifecycleScope.launch {
      val autoplay = app.prefs.autoplayNext()
      val cur = item ?: return@launch
      if (cur.type != "episode" || cur.parentId == null || !autoplay) {
        finishSaving()
        return@launch
      }
      val children = app.plex.childrenAll(cur.parentId!!)
      val idx = children.indexOfFirst { it.id == cur.id }
      val next = children.getOrNull(idx + 1)
      if (next == null) {
        finishSaving()
        return@launch
      }
      // Counts down 10 s. Each second it checks that upNext still names the same item; if upNext
      // was cleared or replaced, it exits without playing. Example: after 10 ticks upNextSeconds
      // is 0 and the next item plays.
      ui.value = ui.value.copy(upNext = next, upNextSeconds = 10)
      var n = 10
      while (n > 0) {
        delay(1000)
        if (ui.value.upNext?.id != next.id) return@launch
        ui.value = ui.value.copy(upNextSeconds = n - 1)
        n -= 1
      }
      if (ui.value.upNext?.id == next.id) playItem(next)
    }
  }

  fun playUpNext() {
    ui.value.upNext?.let { playItem(it) }
  }

  /**
   * Clears upNext first, which stops any running countdown. It rewrites the intent extras, reports
   * stop for the old key before changing ratingKey, stops an HLS transcode, then loads the new
   * item from position 0. The timeline loop from onCreate keeps running.
   */
  private fun playItem(next: PlexItem) {
    ui.value = ui.value.copy(upNext = null)
    intent.putExtra(EXTRA_ID, next.id)
    intent.putExtra(EXTRA_TITLE, next.showTitle ?: next.title)
    intent.putExtra(EXTRA_SUB, next.seasonEpisode)
    intent.putExtra(EXTRA_START, 0L)
    lifecycleScope.launch {
      fireTimeline("stopped", force = true)
      ratingKey = next.id
      if (mode == "hls") {
        runCatching { app.plex.stopTranscode(session) }
      }
      // Taken before `item` is replaced, because carryOver needs the old track to find a match
      // among the new item's subs.
      val previousTrack = item?.subs?.firstOrNull { it.id == ui.value.subId }
      val keepSubOff = (ui.value.subId ?: "0") == "0"
      try {
      item = app.plex.metadata(next.id)
      showId = item?.grandparentId
      val current = item
      val keepSubId = current?.let { SubtitleSelect.carryOver(keepSubOff, previousTrack, it.subs) } ?: "0"
      // Audio returns to the new item's selected or first stream; saved stream prefs aren't read
      // on this path.
      val keepAudioId = current?.let { cur ->
        cur.audios.firstOrNull { it.selected }?.id ?: cur.audios.firstOrNull()?.id
      }
      val base = current?.let { ui.value.withMeta(it) } ?: ui.value.copy(title = next.showTitle ?: next.title)
      ui.value = base.copy(
        subtitle = current?.seasonEpisode,
        markers = current?.markers ?: emptyList(),
        audioId = keepAudioId,
        subId = keepSubId,
        audioLabel = current?.audios?.firstOrNull { it.id == keepAudioId }?.let(::labelAudio) ?: ui.value.audioLabel,
        subLabel = SubtitleSelect.label(current?.subs?.firstOrNull { it.id == keepSubId }),
        subOptions = subOptionsFor(current?.subs ?: emptyList()),
        audioOptions = audioOptionsFor(current?.audios ?: emptyList()),
      )
      startPlayback(false, 0L)
      } catch (e: Throwable) {
        ui.value = ui.value.copy(error = Friendly.message(e, "Couldn't load this video. Try again."))
      }
    }
  }

  /**
   * Sends in the background and swallows failures. Position is clamped at 0. Duration comes from
   * the player when positive, else from the item's duration in seconds × 1000; with neither, it is
   * 0. The key is copied before launch, so a later ratingKey change can't alter this report.
   */
  private fun fireTimeline(state: String, force: Boolean = false) {
    if (destroyed.get() && !force) return
    if (liveMode) return
    if (ratingKey.isBlank()) return
    val pos = player?.currentPosition?.coerceAtLeast(0) ?: 0L
    val dur = player?.let { if (it.duration > 0) it.duration else ((item?.duration ?: 0.0) * 1000).toLong() }
      ?: ((item?.duration ?: 0.0) * 1000).toLong()
    val key = ratingKey
    lifecycleScope.launch { runCatching { app.plex.sendTimeline(key, state, pos, dur, session) } }
  }

  /**
   * Cancels any earlier loop. Every 10 s until destroyed, it reports "playing" if the player is
   * playing and updates the skip chips.
   */
  private fun startTimelineLoop() {
    timelineJob?.cancel()
    timelineJob = lifecycleScope.launch {
      while (isActive && !destroyed.get()) {
        delay(10_000)
        player?.let { p ->
          if (p.isPlaying) fireTimeline("playing")
          updateSkipChips(p.currentPosition / 1000.0)
        }
      }
    }
  }

  /**
   * Wraps in both directions. Example: 5 channels at index 0 with delta -1 give ((0-1)%5+5)%5 = 4.
   * Title and buffering change at once; a successful tune replaces the title with the tuned one,
   * and a failure shows a message.
   */
  private fun surfLive(delta: Int) {
    val channels = app.liveChannelList
    if (channels.isEmpty()) return
    val n = channels.size
    val idx = ((app.liveChannelIndex + delta) % n + n) % n
    app.liveChannelIndex = idx
    val channel = channels[idx]
    val num = channel.number
    val chLabel = if (num != null) "#$num" else channel.callSign
    ui.value = ui.value.copy(
      title = channel.title,
      subtitle = chLabel,
      buffering = true,
    )
    lifecycleScope.launch {
      runCatching {
        val tune = app.live.tune(channel.dvrId, channel)
        liveChannelId = channel.id
        liveDvrId = channel.dvrId
        val p = player ?: return@launch
        p.setMediaItem(MediaItem.fromUri(tune.playUrl))
        p.prepare()
        p.playWhenReady = true
        ui.value = ui.value.copy(title = tune.title, buffering = false, error = null)
      }.onFailure { e ->
        ui.value = ui.value.copy(
          error = Friendly.message(e, "Couldn't change channel. Try again."),
          buffering = false,
        )
      }
    }
  }

  /**
   * The stop report and transcode stop are sent before `destroyed` is set. Setting it ends the
   * timeline loop and blocks later non-forced reports. onDestroy then sees the flag and skips a
   * second stop report.
   */
  fun finishSaving() {
    fireTimeline("stopped", force = true)
    if (mode == "hls" && session.isNotBlank()) {
      lifecycleScope.launch { runCatching { app.plex.stopTranscode(session) } }
    }
    destroyed.set(true)
    timelineJob?.cancel()
    sleepJob?.cancel()
    DisplayHelper.clearPreferredMode(this)
    releasePlayer()
    finish()
  }

  /**
   * Reports paused when the activity leaves the foreground without finishing.
   */
  override fun onStop() {
    super.onStop()
    if (!destroyed.get()) fireTimeline("paused")
  }

  override fun onDestroy() {
    if (!destroyed.get()) {
      fireTimeline("stopped", force = true)
      destroyed.set(true)
    }
    releasePlayer()
    super.onDestroy()
  }

  private fun releasePlayer() {
    player?.release()
    player = null
  }

  /**
   * MENU queues the report destination and closes. Back first hides the controls, then closes.
   * While the controls are visible, enter and the d-pad return false so the overlay handles focus.
   * While hidden, left/right seek 10 s with the scrubber focused, and up/down surf channels in
   * live mode or show the controls.
   */
  override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      app.pendingDest.set(Dest.Report)
      finishSaving()
      return true
    }
    val controls = ui.value.controls
    when (keyCode) {
      KeyEvent.KEYCODE_BACK,
      KeyEvent.KEYCODE_ESCAPE -> {
        if (controls) {
          ui.value = ui.value.copy(controls = false)
          return true
        }
        finishSaving()
        return true
      }
      KeyEvent.KEYCODE_ENTER,
      KeyEvent.KEYCODE_DPAD_CENTER -> {
        if (!controls) {
          bumpControls()
          return true
        }
        return false
      }
      KeyEvent.KEYCODE_CAPTIONS -> {
        openSubPicker()
        return true
      }
      KeyEvent.KEYCODE_MEDIA_PLAY -> {
        player?.play()
        bumpControls()
        return true
      }
      KeyEvent.KEYCODE_MEDIA_PAUSE -> {
        player?.pause()
        bumpControls()
        return true
      }
      KeyEvent.KEYCODE_DPAD_UP,
      KeyEvent.KEYCODE_CHANNEL_UP -> {
        if (liveMode && !controls) {
          surfLive(1)
          return true
        }
        if (!controls) {
          bumpControls()
          return true
        }
        return false
      }
      KeyEvent.KEYCODE_DPAD_DOWN,
      KeyEvent.KEYCODE_CHANNEL_DOWN -> {
        if (liveMode && !controls) {
          surfLive(-1)
          return true
        }
        if (!controls) {
          bumpControls()
          return true
        }
        return false
      }
      KeyEvent.KEYCODE_DPAD_LEFT -> {
        if (!controls) {
          bumpControls(true)
          seekBy(-10_000L)
          return true
        }
        return false
      }
      KeyEvent.KEYCODE_DPAD_RIGHT -> {
        if (!controls) {
          bumpControls(true)
          seekBy(10_000L)
          return true
        }
        return false
      }
      KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
        togglePlay()
        bumpControls()
        return true
      }
      KeyEvent.KEYCODE_MEDIA_STOP -> {
        finishSaving()
        return true
      }
      KeyEvent.KEYCODE_MEDIA_NEXT -> {
        bumpControls()
        return true
      }
      KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
        // Never goes further back than 15 s or the start. Example: at 9000 ms it seeks by -9000 to
        // 0.
        seekBy(-minOf(player?.currentPosition ?: 0L, 15_000L))
        bumpControls()
        return true
      }
      KeyEvent.KEYCODE_MEDIA_REWIND -> {
        // A held key (repeatCount > 0) jumps 30 s instead of 10 s.
        seekBy(if (event.repeatCount > 0) -30_000L else -10_000L)
        bumpControls()
        return true
      }
      KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
        seekBy(if (event.repeatCount > 0) 30_000L else 10_000L)
        bumpControls()
        return true
      }
      KeyEvent.KEYCODE_INFO -> {
        ui.value = ui.value.copy(showInfo = !ui.value.showInfo)
        bumpControls()
        return true
      }
    }
    return super.onKeyDown(keyCode, event)
  }

  /**
   * Releasing left/right drops pending handler callbacks and the long-press flags and hides the
   * thumbnail.
   */
  override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
      handler.removeCallbacksAndMessages(null)
      longLeft = false
      longRight = false
      ui.value = ui.value.copy(bifThumb = null)
    }
    return super.onKeyUp(keyCode, event)
  }

  /**
   * Runs before the focused views see the key. While the controls are visible, any enter or d-pad
   * press refreshes controlsEpoch, so the hide timer restarts even for keys the overlay handles.
   */
  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    if (event.action == KeyEvent.ACTION_DOWN && ui.value.controls) {
      val k = event.keyCode
      if (k == KeyEvent.KEYCODE_ENTER ||
        k == KeyEvent.KEYCODE_DPAD_CENTER ||
        k == KeyEvent.KEYCODE_DPAD_UP ||
        k == KeyEvent.KEYCODE_DPAD_DOWN ||
        k == KeyEvent.KEYCODE_DPAD_LEFT ||
        k == KeyEvent.KEYCODE_DPAD_RIGHT
      ) {
        ui.value = ui.value.copy(controlsEpoch = System.currentTimeMillis())
      }
    }
    return super.dispatchKeyEvent(event)
  }
}

/**
 * Draws a PlayerUiState over a live ExoPlayer. Position, duration and play state are polled from
 * the player every 250 ms because `ui` doesn't carry them. Callbacks go back to the activity. The
 * PlayerView's own controller is off; PlayerOverlay draws the controls, and an Up Next card
 * appears while a countdown runs.
 */
@Composable
internal fun PlayerChrome(
    state: PlayerUiState,
    player: ExoPlayer?,
    onPlayPause: () -> Unit,
    onSeek: (Long) -> Unit,
    onActivity: () -> Unit,
    onHideControls: () -> Unit,
    onBack: () -> Unit,
    onReport: () -> Unit,
    onSkipIntro: () -> Unit,
    onSkipCredits: () -> Unit,
    onCycleSubs: () -> Unit,
    onSubtitle: (String) -> Unit,
    onAudio: (String) -> Unit,
    onQuality: (String) -> Unit,
    onSpeed: (Float) -> Unit,
    onSleep: (Int) -> Unit,
    onSeekTo: (Long) -> Unit,
    onPlayUpNext: () -> Unit,
    onCancelUpNext: () -> Unit,
    bifThumb: String?,
) {
    // Auto-hide the controls 5 s after they were last shown.
    LaunchedEffect(state.controlsEpoch) {
        // Keyed on controlsEpoch, so each bump cancels the previous wait. If the controls are
        // already hidden when the key changes, no timer runs.
        if (!state.controls) return@LaunchedEffect
        delay(5000L)
        onHideControls()
    }

    // remember(player) resets these values when the player instance changes, for example to null
    // after release.
    var pos by remember(player) { mutableLongStateOf(player?.currentPosition ?: 0L) }
    var dur by remember(player) { mutableLongStateOf(player?.duration?.takeIf { it > 0L } ?: 0L) }
    var playing by remember(player) { mutableStateOf(player != null && player.isPlaying) }

    // Poll the player for position, duration and play state.
    LaunchedEffect(player) {
        while (isActive) {
            pos = player?.currentPosition ?: 0L
            dur = player?.duration?.takeIf { it > 0L } ?: 0L
            playing = player != null && player.isPlaying
            delay(250L)
        }
    }

    var menuOpen by remember { mutableStateOf(false) }
    // coerceAtLeast(1) keeps subtitleBottomFraction from dividing by zero.
    val screenHeightDp = LocalConfiguration.current.screenHeightDp.coerceAtLeast(1)
    val subtitleLift by animateFloatAsState(
        subtitleBottomFraction(state.controls, menuOpen, screenHeightDp),
        tween(250),
        label = "subtitleLift",
    )

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // `update` runs again when state it reads changes, such as the animated subtitleLift, and
        // pushes that padding into the subtitle view.
        AndroidView(
            factory = { ctx ->
                val view = LayoutInflater.from(ctx).inflate(R.layout.player_view_surface, null, false) as PlayerView
                view.useController = false
                view.setShutterBackgroundColor(android.graphics.Color.BLACK)
                view.setBackgroundColor(android.graphics.Color.BLACK)
                view.player = player
                DiagLog.i(
                    "player",
                    "surface=SurfaceView player=${player != null} videoSize=${player?.videoSize?.width}x${player?.videoSize?.height}",
                )
                view
            },
            modifier = Modifier.fillMaxSize(),
            update = { v ->
                v.player = player
                v.subtitleView?.setBottomPaddingFraction(subtitleLift)
                DiagLog.i(
                    "player",
                    "surface=SurfaceView update playing=${player?.isPlaying} pos=${player?.currentPosition} state=${player?.playbackState}",
                )
            },
        )

        if (state.buffering) {
            Text("Buffering\u2026", Modifier.align(Alignment.Center), style = Type.meta)
        }

        if (state.error != null) {
            Text(state.error!!, Modifier.align(Alignment.Center).padding(48.dp), style = Type.body)
        }

        // A blank quality label is shown as "Original", and a null subId as "0", which is Off.
        PlayerOverlay(
            PlayerOverlayState(
                state.title,
                state.subtitle,
                playing,
                pos,
                dur,
                state.showSkipIntro,
                state.showSkipCredits,
                if (state.qualityLabel.isBlank()) "Original" else state.qualityLabel,
                state.subLabel,
                state.subId ?: "0",
                state.subOptions,
                state.openSubsToken,
                state.audioLabel,
                state.audioId,
                state.audioOptions,
                state.qualityId,
                QualityPresets.all.map { it.id to it.label },
                state.speed,
                state.sleepMin,
                framePath = bifThumb,
                showControls = state.controls,
                markers = state.markers,
                live = state.live,
                year = state.year,
                runtimeMs = state.runtimeMs,
                resolutionBadge = state.resolutionBadge,
                hdr = state.hdr,
                isEpisode = state.isEpisode,
                seasonEpisode = state.seasonEpisode,
                episodeTitle = state.episodeTitle,
                focusScrub = state.focusScrub,
            ),
            onPlayPause,
            onBack,
            { onSeek(-10000L) },
            { onSeek(10000L) },
            { onSeek(it) },
            onSkipCredits,
            onSkipIntro,
            onSkipCredits,
            onSubtitle = onSubtitle,
            onAuxPrimaryAction = onCycleSubs,
            onAudio = onAudio,
            onQuality = onQuality,
            onSpeed = onSpeed,
            onSleep = onSleep,
            onSeekTo = onSeekTo,
            onPanelOpenChange = { menuOpen = it },
        )

        // upNextSeconds counts down from onEnded's loop.
        val upNext = state.upNext
        if (upNext != null) {
            Column(
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(48.dp)
                    .background(Color(0xCC141028), RoundedCornerShape(18.dp))
                    .padding(16.dp)
                    .width(320.dp)
            ) {
                Text("Up Next \u00b7 ${state.upNextSeconds}s", style = Type.meta)
                Text((upNext.seasonEpisode ?: upNext.title).uppercase(Locale.ROOT), style = Type.card)
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    GlassFocusSurface(onClick = onPlayUpNext, cornerRadius = 999.dp) {
                        Text("Play", Modifier.padding(horizontal = 14.dp, vertical = 8.dp), style = Type.meta)
                    }
                    GlassFocusSurface(onClick = onCancelUpNext, cornerRadius = 999.dp) {
                        Text("Cancel", Modifier.padding(horizontal = 14.dp, vertical = 8.dp), style = Type.meta)
                    }
                }
            }
        }
    }
}

/** Bottom padding fraction for subtitles, lifted above the controls (and further above an open menu). */
fun subtitleBottomFraction(controlsVisible: Boolean, menuOpen: Boolean, screenHeightDp: Int): Float {
    // Example on a 540 dp screen: controls only give 150/540 ≈ 0.278; with a menu open, 225/540 ≈
    // 0.417. On a 2000 dp screen, 150/2000 = 0.075 is raised to the 0.08 floor.
    if (!controlsVisible) return 0.08f
    return max(0.08f, (if (menuOpen) 225f else 150f) / screenHeightDp)
}

/**
 * Copies only metadata fields and keeps all playback state. Episodes use the show title (or their
 * own title if none) as the title, with the episode title kept apart. Runtime is the duration in
 * seconds × 1000. onCreate and playItem both use it.
 */
fun PlayerUiState.withMeta(full: PlexItem): PlayerUiState = copy(
    title = if (full.type == "episode") full.showTitle ?: full.title else full.title,
    year = full.year,
    runtimeMs = (full.duration * 1000).toLong(),
    resolutionBadge = resolutionBadgeFor(full.height),
    hdr = full.hdr,
    isEpisode = full.type == "episode",
    seasonEpisode = full.seasonEpisode,
    episodeTitle = if (full.type == "episode") full.title else null,
)
