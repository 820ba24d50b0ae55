/*
 * Cold Flow<String?> of the saved client id: each collect wraps the collector in a
 * ClientIdCollector and subscribes upstream, emitting once per snapshot, repeats included.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Mapea el [Preferences] de DataStore al client-id guardado. */
class ClientIdFlow(
    private val upstream: Flow<Preferences>,
    private val prefs: AppPrefs,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(ClientIdCollector(collector, prefs))
    }
}
