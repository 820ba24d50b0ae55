package dev.alvato.tv.data

import android.content.Context
import s.preferencesDataStore
import w1.DataStore
import A1.MutablePreferences

/**
 * Changing this file name loses existing settings; keep a single DataStore per file per process.
 */
internal val Context.dataStore: DataStore<MutablePreferences> by preferencesDataStore("fatal_glass_tv")
