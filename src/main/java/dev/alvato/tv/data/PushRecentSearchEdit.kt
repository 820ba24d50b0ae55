/*
 * Preferences edit that writes the string form of an a_2 built from cur under K_RECENT_SEARCH,
 * replacing any earlier value.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.MutablePreferences
import q3.a_2

internal class PushRecentSearchEdit(private val prefs: AppPrefs, private val cur: List<String>) :
    suspend (MutablePreferences) -> Unit {
    /**
     * From 15 entries, indexes 0 to 11 are kept, and shorter or empty lists pass whole.
     */
    override suspend fun invoke(preferences: MutablePreferences) {
        // Only the first 12 entries are stored.
        preferences[prefs.K_RECENT_SEARCH] = a_2(cur.take(12)).toString()
    }
}
