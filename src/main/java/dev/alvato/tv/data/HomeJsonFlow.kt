/*
 * Cold Flow<String?> of the stored Home JSON: each collect subscribes upstream through a new
 * HomeJsonCollector and emits once per snapshot, without parsing or deduplication.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Wrapper: Flow<String?> con el JSON cacheado del Home. */
class HomeJsonFlow(
    private val upstream: Flow<Preferences>,
    private val prefs: AppPrefs,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(HomeJsonCollector(collector, prefs))
    }
}
