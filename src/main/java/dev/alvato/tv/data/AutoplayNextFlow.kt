/*
 * Cold Flow<Boolean?> over the autoplay key: each collect subscribes upstream afresh and emits the
 * key's value once per snapshot, without filtering repeated values.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Wrapper: Flow<Boolean?> con la preferencia del autoplay-siguiente. */
class AutoplayNextFlow(
    private val upstream: Flow<Preferences>,
    private val prefs: AppPrefs,
) : Flow<Boolean?> {
    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        upstream.collect(AutoplayNextCollector(collector, prefs))
    }
}
