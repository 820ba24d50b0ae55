/*
 * Wraps the caller's collector in a PlayQualityIdCollector and collects upstream with it, so each
 * snapshot yields one nullable quality id.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlayQualityIdFlow(private val upstream: Flow<Preferences>, private val prefs: AppPrefs) :
    Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) {
        upstream.collect(PlayQualityIdCollector(collector, prefs))
    }
}
