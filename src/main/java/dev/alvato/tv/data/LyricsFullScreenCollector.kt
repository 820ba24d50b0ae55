/*
 * Forwards the K_LYRICS_STYLE string from each preferences snapshot downstream, passing null when
 * no value is stored under that key.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LyricsFullScreenCollector(private val downstream: FlowCollector<String?>, private val prefs: AppPrefs) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[prefs.K_LYRICS_STYLE])
    }
}
