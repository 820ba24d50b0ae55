/*
 * Adapts a flow of preference snapshots into the stored connections string, or null, using a
 * ServerConnectionsJsonFlowMapCollector per collection to extract it.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ServerConnectionsJsonFlowMap(
    private val upstream: Flow<Preferences>,
    private val appPrefs: AppPrefs,
) : Flow<String?> {
    /**
     * A new adapter wraps each downstream collector, so concurrent collectors do not share state
     * beyond appPrefs.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(
            ServerConnectionsJsonFlowMapCollector(
                downstream = collector,
                appPrefs = appPrefs,
            )
        )
    }
}
