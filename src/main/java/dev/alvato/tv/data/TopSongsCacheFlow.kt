/*
 * Cold Flow<String?> of the top-songs cache: each collect subscribes upstream via a new
 * TopSongsCacheCollector, emitting once per snapshot with no deduplication.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Wrapper: Flow<String?> con el caché de top songs. */
class TopSongsCacheFlow(
    private val upstream: Flow<Preferences>,
    private val prefs: AppPrefs,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(TopSongsCacheCollector(collector, prefs))
    }
}
