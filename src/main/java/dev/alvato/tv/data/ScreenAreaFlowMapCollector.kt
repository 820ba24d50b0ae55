/*
 * Forwards the screen-area setting from each preference snapshot, substituting a default when the
 * key is unset.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ScreenAreaFlowMapCollector<T>(
    private val downstream: FlowCollector<String>,
    private val appPrefs: AppPrefs,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val prefs = value as Preferences
        // A missing key yields "standard", so downstream never receives null; repeated identical
        // snapshots are each re-emitted.
        downstream.emit(prefs[appPrefs.K_SCREEN_AREA] ?: "standard")
    }
}
