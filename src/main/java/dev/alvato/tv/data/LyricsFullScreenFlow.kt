/*
 * Each collection of this String flow runs upstream through a fresh LyricsFullScreenCollector, so
 * downstream sees one nullable value per preferences snapshot.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LyricsFullScreenFlow(private val upstream: Flow<Preferences>, private val prefs: AppPrefs) :
    Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(LyricsFullScreenCollector(collector, prefs))
    }
}
