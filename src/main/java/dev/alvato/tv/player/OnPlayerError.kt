/*
 * Recovers from a player error by restarting playback at the position the player had reached.
 */
package dev.alvato.tv.player

import androidx.media3.exoplayer.ExoPlayer

internal suspend fun onPlayerError(activity: PlayerActivity, player: ExoPlayer) {
    val pos = player.currentPosition
    activity.startPlayback(true, pos)
}
