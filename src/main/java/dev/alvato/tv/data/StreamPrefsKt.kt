/*
 * Declares the preferences DataStore named fg_stream_prefs that StreamPrefs reads and writes.
 */
@file:JvmName("StreamPrefsKt")

package dev.alvato.tv.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.streamStore by preferencesDataStore(name = "fg_stream_prefs")
