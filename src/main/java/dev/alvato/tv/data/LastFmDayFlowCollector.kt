/*
 * Passes only the K_LASTFM_DAY entry of each received preferences snapshot to the downstream
 * collector, suspending until it is accepted.
 */
package dev.alvato.tv.data

import A1.MutablePreferences
import V2.FlowCollector

class LastFmDayFlowCollector(private val downstream: FlowCollector<Any?>,
        private val appPrefs: AppPrefs) : FlowCollector<MutablePreferences> {
    public override suspend fun emit(value: MutablePreferences) {
        return downstream.emit(value[appPrefs.K_LASTFM_DAY])
    }

}
