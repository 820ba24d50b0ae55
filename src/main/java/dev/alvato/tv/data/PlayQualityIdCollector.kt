/*
 * Emits the K_QUALITY integer from every preferences snapshot to the downstream collector, or null
 * while that key holds no value.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PlayQualityIdCollector(private val downstream: FlowCollector<Int?>, private val prefs: AppPrefs) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[prefs.K_QUALITY])
    }
}
