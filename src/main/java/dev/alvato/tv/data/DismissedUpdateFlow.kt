/*
 * Cold Flow<String?> over the dismissed-update key: each collect routes upstream snapshots through
 * a fresh DismissedUpdateCollector, so changes to other preferences re-emit the unchanged value.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Wrapper: Flow<String?> con la versión cuya actualización se descartó. */
class DismissedUpdateFlow(
    private val upstream: Flow<Preferences>,
    private val prefs: AppPrefs,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(DismissedUpdateCollector(collector, prefs))
    }
}
