/*
 * Forwards the top-songs key's string from each Preferences snapshot, emitting null when it is
 * absent and repeating the value when other keys change.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class TopSongsCacheCollector(
    private val downstream: FlowCollector<String?>,
    private val prefs: AppPrefs,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[prefs.K_TOP_SONGS])
    }
}
