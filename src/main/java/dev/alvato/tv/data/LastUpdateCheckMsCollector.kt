/*
 * Maps each preferences snapshot to the value stored under K_UPDATE_CHECK and forwards it
 * downstream, emitting null whenever that key is absent.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastUpdateCheckMsCollector(private val downstream: FlowCollector<Long?>, private val prefs: AppPrefs) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[prefs.K_UPDATE_CHECK])
    }
}
