/*
 * Reads K_TOP_SONGS from each preferences snapshot and emits that string downstream, or null if
 * the key holds no value.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PutTopSongsCacheCollector(private val downstream: FlowCollector<String?>, private val prefs: AppPrefs) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[prefs.K_TOP_SONGS])
    }
}
