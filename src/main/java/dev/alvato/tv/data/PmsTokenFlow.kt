/*
 * Collecting this flow collects upstream through a new PmsTokenCollector, which turns each
 * preferences snapshot into one nullable token string.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PmsTokenFlow(private val upstream: Flow<Preferences>, private val prefs: AppPrefs) :
    Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(PmsTokenCollector(collector, prefs))
    }
}
