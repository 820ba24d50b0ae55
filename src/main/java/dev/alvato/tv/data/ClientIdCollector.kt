/*
 * Maps each incoming Preferences snapshot to the stored client id, emitting null downstream while
 * the key has never been written.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ClientIdCollector(
    private val downstream: FlowCollector<String?>,
    private val prefs: AppPrefs,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[prefs.K_CID])
    }
}
