/*
 * Forwards the home key's string from each Preferences snapshot downstream, emitting null when
 * nothing has been stored under that key.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class HomeJsonCollector(
    private val downstream: FlowCollector<String?>,
    private val prefs: AppPrefs,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[prefs.K_HOME])
    }
}
