package dev.alvato.tv.player

import android.view.LayoutInflater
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
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import dev.alvato.tv.R
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.data.QualityPresets
import dev.alvato.tv.diag.DiagLog
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.screens.PlayerOverlay
import dev.alvato.tv.ui.screens.PlayerOverlayState
import dev.alvato.tv.ui.screens.resolutionBadgeFor
import dev.alvato.tv.ui.theme.Type
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Composable
private fun PlayerChrome(
    state: PlayerUiState,
    player: ExoPlayer?,
    onPlayPause: () -> Unit,
    onSeek: (Long) -> Unit,
    onActivity: () -> Unit,
    onHideControls: () -> Unit,
    onBack: () -> Unit,
    onNext: () -> Unit = {},
    onSkipCredits: () -> Unit,
    onSkipIntro: () -> Unit,
    onInfo: () -> Unit,
    onAction: (String) -> Unit = {},
    onSubtitle: (String) -> Unit,
    onAudio: (String) -> Unit,
    onQuality: (String) -> Unit,
    onSpeed: (Float) -> Unit,
    onSleep: (Int) -> Unit,
    onPlayUpNext: () -> Unit,
    onCancelUpNext: () -> Unit,
    info: String,
) {
    // Auto-hide the controls 5 s after they were last shown.
    LaunchedEffect(state.controlsEpoch) {
        // Keyed on controlsEpoch, so each new epoch cancels the pending timer and restarts the 5 s
        // countdown. While controls are hidden, no timer runs.
        if (!state.controls) return@LaunchedEffect
        delay(5000L)
        onHideControls()
    }

    // Keyed on player, so switching players reseeds these values instead of showing the old
    // player's position.
    var pos by remember(player) { mutableLongStateOf(player?.currentPosition ?: 0L) }
    // Non-positive durations, such as the player's unknown-duration value, become 0 so the overlay
    // never gets a negative length.
    var dur by remember(player) { mutableLongStateOf(player?.duration?.takeIf { it > 0L } ?: 0L) }
    var playing by remember(player) { mutableStateOf(player != null && player.isPlaying) }

    // Poll the player for position, duration and play state.
    LaunchedEffect(player) {
        // Restarts whenever player changes and stops when this composable leaves composition.
        // State is refreshed every 250 ms.
        while (isActive) {
            pos = player?.currentPosition ?: 0L
            dur = player?.duration?.takeIf { it > 0L } ?: 0L
            playing = player != null && player.isPlaying
            delay(250L)
        }
    }

    var menuOpen by remember { mutableStateOf(false) }
    // Clamped to 1 so the division in subtitleBottomFraction can never divide by zero.
    val screenHeightDp = LocalConfiguration.current.screenHeightDp.coerceAtLeast(1)
    val subtitleLift by animateFloatAsState(
        subtitleBottomFraction(state.controls, menuOpen, screenHeightDp),
        tween(250),
        label = "subtitleLift",
    )

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // The factory runs once. update reruns on recomposition, so player swaps and each animated
        // subtitleLift frame reach the existing view.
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
                info = info,
                controls = state.controls,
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
            onSkipIntro,
            onSkipCredits,
            onSkipIntro,
            onInfo,
            onAction,
            onSubtitle = onSubtitle,
            onAudio = onAudio,
            onQuality = onQuality,
            onSpeed = onSpeed,
            onSleep = onSleep,
            onActivity = onActivity,
            onMenuOpenChange = { menuOpen = it },
        )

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
                // The season/episode label is preferred over the title. Locale.ROOT keeps
                // uppercasing independent of device locale, since some locales map letters
                // differently.
                Text((upNext.seasonEpisode ?: upNext.title).uppercase(Locale.ROOT), style = Type.card)
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A 999 dp radius exceeds any half-height here, giving pill-shaped buttons.
                    GlassFocusSurface(onClick = onPlayUpNext, cornerRadius = 999.dp) {
                        Text("Play")
                    }
                    GlassFocusSurface(onClick = onCancelUpNext, cornerRadius = 999.dp) {
                        Text("Cancel")
                    }
                }
            }
        }
    }
}

private fun fmt(ms: Long): String {
    // Negative input clamps to 0. For example, 3,725,000 ms gives "1:02:05" and 65,000 ms gives
    // "1:05". Locale.US keeps digits ASCII whatever the device locale.
    val total = (ms / 1000).toInt().coerceAtLeast(0)
    val h = total / 3600
    val m = total % 3600 / 60
    val s = total % 60
    return if (h > 0) {
        String.format(Locale.US, "%d:%02d:%02d", h, m, s)
    } else {
        String.format(Locale.US, "%d:%02d", m, s)
    }
}

/** Bottom padding fraction for subtitles, lifted above the controls (and further above an open menu). */
fun subtitleBottomFraction(controlsVisible: Boolean, menuOpen: Boolean, screenHeightDp: Int): Float {
    if (!controlsVisible) return 0.08f
    // The floor keeps subtitles at least 8% up. At 1080 dp, 150/1080 ≈ 0.139 with controls and
    // 225/1080 ≈ 0.208 with a menu open. Above 1875 dp (150/0.08), the floor wins even with
    // controls shown.
    return max(0.08f, (if (menuOpen) 225f else 150f) / screenHeightDp)
}

/**
 * For episodes the show title becomes the title, falling back to the episode's own title when
 * showTitle is null. The episode's own title moves to episodeTitle. duration is scaled by 1000, so
 * 1440 becomes 1,440,000 ms.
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
