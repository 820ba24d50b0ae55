/*
 * Adds a dataStore property to any Context, delegated to one Preferences DataStore under the given
 * name.
 */
package dev.alvato.tv.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore("fatal_glass_tv")
