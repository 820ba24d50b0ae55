package dev.alvato.tv

import dev.alvato.tv.data.Friendly
import dev.alvato.tv.live.LiveProgram
import kotlinx.coroutines.flow.update

/** Schedules a recording of [program], then refreshes the subscription list and shows a
 *  confirmation. The subscriptions are re-fetched on every retry of the state update. */
internal suspend fun AppViewModel.scheduleProgramBody(program: LiveProgram) {
    // Without a guide key, nothing is scheduled and no message is shown.
    val guideKey = program.key ?: return
    try {
        app.live.schedule(guideKey)
        var before = _state.value
        var fresh = app.live.loadSubscriptions()
        // The update only lands if the state is unchanged since it was read. On a clash, the
        // subscriptions are reloaded and the update is tried again.
        while (!_state.compareAndSet(before, before.copy(liveSubs = fresh,
                liveStatus = "Scheduled ${program.title}"))) {
            before = _state.value; fresh = app.live.loadSubscriptions()
        }
    } catch (e: Throwable) { _state.update { it.copy(liveStatus = Friendly.message(e)) } }
}
