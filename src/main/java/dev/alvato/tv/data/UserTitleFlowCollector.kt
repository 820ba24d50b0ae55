/*
 * Passes only the K_USER entry of each received preferences snapshot to the downstream collector,
 * suspending until accepted.
 */
package dev.alvato.tv.data

import A1.MutablePreferences
import V2.FlowCollector

class UserTitleFlowCollector(private val downstream: FlowCollector<Any?>,
        private val appPrefs: AppPrefs) : FlowCollector<MutablePreferences> {
    public override suspend fun emit(value: MutablePreferences) {
        return downstream.emit(value[appPrefs.K_USER])
    }

}
