/*
 * Exposes the update-check value as a cold flow: every collect call subscribes to upstream anew
 * and reads each snapshot through a LastUpdateCheckMsCollector.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastUpdateCheckMsFlow(private val upstream: Flow<Preferences>, private val prefs: AppPrefs) :
    Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        upstream.collect(LastUpdateCheckMsCollector(collector, prefs))
    }
}
