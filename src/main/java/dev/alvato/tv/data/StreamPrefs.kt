/*
 * Stores a chosen audio and subtitle stream id as a small JSON string in the stream DataStore,
 * keyed by the title id and also by the show id. save writes the same payload under both keys, so
 * the show-wide entry follows whichever title was saved last. get reads both keys in one pass and
 * returns an empty StreamPref when nothing is stored or the JSON cannot be parsed.
 */
package dev.alvato.tv.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONObject

class StreamPrefs(private val context: Context) {
    private fun keyFor(id: String) = stringPreferencesKey("sp_$id")

    suspend fun get(titleId: String, showId: String?): StreamPref {
        val ids = listOfNotNull(titleId, showId)
        val prefs = context.streamStore.data.map { p ->
            ids.mapNotNull { id -> p[keyFor(id)]?.let { id to it } }.toMap()
        }.first()
        // The title's own choice wins; otherwise fall back to the show-wide one.
        val raw = prefs[titleId] ?: showId?.let { prefs[it] } ?: return StreamPref()
        return runCatching {
            val n = JSONObject(raw)
            StreamPref(
                n.optString("a", "").takeIf { it.isNotBlank() },
                n.optString("s", "").takeIf { it.isNotBlank() },
            )
        }.getOrElse { StreamPref() }
    }

    suspend fun save(titleId: String, showId: String?, pref: StreamPref) {
        val payload = JSONObject().apply {
            // Null ids are written as empty strings; get turns blank values back into null.
            put("a", pref.audioStreamId ?: "")
            put("s", pref.subtitleStreamId ?: "")
        }.toString()
        context.streamStore.edit { p ->
            p[keyFor(titleId)] = payload
            if (!showId.isNullOrBlank()) p[keyFor(showId)] = payload
        }
    }
}
