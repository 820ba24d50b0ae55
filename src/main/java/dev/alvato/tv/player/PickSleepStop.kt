/*
 * Sleep timer: suspends for the given minutes, then pauses the player and finishes the activity.
 */
package dev.alvato.tv.player

import kotlinx.coroutines.delay

internal suspend fun pickSleepStop(activity: PlayerActivity, minutes: Int) {
    delay(minutes * 60_000L); activity.player?.pause(); activity.finishSaving()
}
