/*
 * Edit transform that overwrites the client-id key with the given id; its suspend
 * (MutablePreferences) -> Unit shape matches DataStore's edit block.
 */
package dev.alvato.tv.data

import androidx.datastore.preferences.core.MutablePreferences

/** Bloque de edición: escribe el client-id. */
class ClientIdEdit(
    private val prefs: AppPrefs,
    private val id: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(p1: MutablePreferences) {
        p1[prefs.K_CID] = id
    }
}
