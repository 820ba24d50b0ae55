/*
 * Edit block for a MutablePreferences that records the dismissed update version name, or deletes
 * that entry when the name is unusable.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.MutablePreferences

class SetDismissedUpdateVersion(
    private val versionName: String?,
    private val appPrefs: AppPrefs,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val name = versionName
        // Null, empty or whitespace-only names, such as " ", remove the key rather than storing a
        // blank value.
        if (name.isNullOrBlank()) {
            preferences.remove(appPrefs.K_UPDATE_DISMISSED)
        } else {
            preferences[appPrefs.K_UPDATE_DISMISSED] = name
        }
    }
}
