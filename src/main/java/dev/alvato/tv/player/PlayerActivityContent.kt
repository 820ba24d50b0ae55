/*
 * Renders the player screen by binding PlayerChrome to PlayerActivity's ui state and actions. Most
 * lambdas forward a user action to an activity method. Two edit ui state directly, copying the
 * current value to hide the controls or dismiss up-next.
 */
package dev.alvato.tv.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue

import dev.alvato.tv.Dest

@Composable
internal fun PlayerActivityContent(activity: PlayerActivity) {
    // The delegated read makes this composable recompose whenever activity.ui changes.
    val st by activity.ui
    val player = activity.player
    PlayerChrome(
        st,
        player,
        { activity.togglePlay() },
        { activity.seekBy(it) },
        { activity.bumpControls() },
        { activity.ui.value = activity.ui.value.copy(controls = false) },
        { activity.finishSaving() },
        {
            activity.app.pendingDest.set(Dest.Report)
            activity.finishSaving()
        },
        { activity.skipMarker(true) },
        { activity.skipMarker(false) },
        { activity.cycleSubs() },
        { activity.pickSub(it) },
        { activity.pickAudio(it) },
        { activity.pickQuality(it) },
        { activity.pickSpeed(it) },
        { activity.pickSleep(it) },
        { activity.seekTo(it) },
        { activity.playUpNext() },
        { activity.ui.value = activity.ui.value.copy(upNext = null) },
        st.bifThumb,
    )
}
