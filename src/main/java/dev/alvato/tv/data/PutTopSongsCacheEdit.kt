/*
 * Preferences edit that overwrites K_TOP_SONGS with root's string form, the key that
 * PutTopSongsCacheCollector reads.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.MutablePreferences
import q3.c_2

internal class PutTopSongsCacheEdit(private val prefs: AppPrefs, private val root: c_2) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[prefs.K_TOP_SONGS] = root.toString()
    }
}
