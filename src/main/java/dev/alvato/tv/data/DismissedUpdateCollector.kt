/*
 * Emits the dismissed-update key's value for every Preferences snapshot received, or null when it
 * is unset, so downstream may see the same value repeatedly.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DismissedUpdateCollector(
    private val downstream: FlowCollector<String?>,
    private val prefs: AppPrefs,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[prefs.K_UPDATE_DISMISSED])
    }
}
