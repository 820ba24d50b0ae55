/*
 * Maps upstream preferences to their K_TOKEN entry; each collect starts a fresh upstream
 * collection through a new TokenFlowCollector.
 */
package dev.alvato.tv.data

import A1.MutablePreferences
import V2.Flow
import V2.FlowCollector

class TokenFlow(private val upstream: Flow<MutablePreferences>, private val appPrefs: AppPrefs) :
        Flow<Any?> {
    public override suspend fun collect(collector: FlowCollector<Any?>) {
        return upstream.collect(TokenFlowCollector(collector, appPrefs))
    }

}
