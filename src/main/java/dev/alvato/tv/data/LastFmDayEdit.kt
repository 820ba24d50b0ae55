package dev.alvato.tv.data

import A1.MutablePreferences
import q3.c_2

/**
 * Stores the string form of the given value under the Last.fm day key.
 */
internal class LastFmDayEdit(private val appPrefs: AppPrefs, private val lastFmCall: c_2) :
        suspend (MutablePreferences) -> Unit {
    public override suspend fun invoke(prefs: MutablePreferences) {
        // Overwrites any earlier value under this key, so only the latest write survives.
        prefs[appPrefs.K_LASTFM_DAY] = lastFmCall.toString()
    }

}
