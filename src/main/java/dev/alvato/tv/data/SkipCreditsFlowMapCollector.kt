/*
 * Emits the skip-credits flag from each preference snapshot; null means unset, with no default
 * applied here.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SkipCreditsFlowMapCollector<T>(
    private val downstream: FlowCollector<Boolean?>,
    private val appPrefs: AppPrefs,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Values must be Preferences, otherwise this cast throws ClassCastException.
        val prefs = value as Preferences
        downstream.emit(prefs[appPrefs.K_SKIP_CREDITS])
    }
}
