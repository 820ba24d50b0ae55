/*
 * Turns a preferences flow into an Int flow: each collection wraps the caller's collector in a
 * LastFmCallsRemainingCollector and collects upstream through it.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastFmCallsRemainingFlow(private val upstream: Flow<Preferences>, private val prefs: AppPrefs) :
    Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(LastFmCallsRemainingCollector(collector, prefs))
    }
}
