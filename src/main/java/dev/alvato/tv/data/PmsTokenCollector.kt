/*
 * Passes the K_PMS_TOKEN string of each preferences snapshot downstream, and a snapshot without
 * that key produces a null emission.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PmsTokenCollector(private val downstream: FlowCollector<String?>, private val prefs: AppPrefs) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[prefs.K_PMS_TOKEN])
    }
}
