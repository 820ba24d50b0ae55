/*
 * Maps upstream preferences to their K_USER_THUMB entry; each collect starts a fresh upstream
 * collection through a new UserThumbFlowCollector.
 */
package dev.alvato.tv.data

import A1.MutablePreferences
import V2.Flow
import V2.FlowCollector

class UserThumbFlow(private val upstream: Flow<MutablePreferences>, private val appPrefs: AppPrefs) :
        Flow<Any?> {
    public override suspend fun collect(collector: FlowCollector<Any?>) {
        return upstream.collect(UserThumbFlowCollector(collector, appPrefs))
    }

}
