/*
 * Each collection subscribes to upstream through a new PutTopSongsCacheCollector, yielding the
 * stored top-songs string, or null, per snapshot.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PutTopSongsCacheFlow(private val upstream: Flow<Preferences>, private val prefs: AppPrefs) :
    Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(PutTopSongsCacheCollector(collector, prefs))
    }
}
