/*
 * Forwards the K_LASTFM_DAY value from every Preferences snapshot downstream as a String?,
 * emitting null whenever that key is absent.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastFmCallsCollector(
    private val downstream: FlowCollector<String?>,
    private val prefs: AppPrefs,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[prefs.K_LASTFM_DAY])
    }
}
