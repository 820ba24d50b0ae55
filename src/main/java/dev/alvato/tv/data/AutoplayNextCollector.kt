/*
 * Forwards the autoplay key's value from each Preferences snapshot it receives, emitting null
 * while that key is unset.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AutoplayNextCollector(
    private val downstream: FlowCollector<Boolean?>,
    private val prefs: AppPrefs,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[prefs.K_AUTOPLAY])
    }
}
