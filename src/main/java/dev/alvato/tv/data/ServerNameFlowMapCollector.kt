/*
 * Pulls the server name entry out of each preference snapshot and emits it, or null when unset.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ServerNameFlowMapCollector<T>(
    private val downstream: FlowCollector<String?>,
    private val appPrefs: AppPrefs,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value that is not Preferences makes this cast throw ClassCastException.
        val prefs = value as Preferences
        downstream.emit(prefs[appPrefs.K_SERVER])
    }
}
