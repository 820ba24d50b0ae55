package dev.alvato.tv

import dev.alvato.tv.diag.DiagLog

/** Background startup work launched when the [AppViewModel] is created. */
internal suspend fun startupRefresh(model: AppViewModel) {
    // Kick the route probe, then run the home refresh. A failed probe is
    // ignored; the refresh still runs.
    runCatching { model.plex.reprobeInBackground() }

    // Fill the home screen in the background; failures are only logged.
    runCatching { model.refreshHomeInternal() }.onFailure {
        // Both failures are caught, so neither step's exception escapes startupRefresh.
        DiagLog.e("lib", "startup refresh", it)
    }

}
