package dev.alvato.tv.watchnext

import android.content.ContentValues
import android.media.tv.TvContract.WatchNextPrograms
import dev.alvato.tv.AlvaToApp
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.diag.DiagLog

/**
 * Mirrors Continue Watching into the TV launcher's "Watch Next" row (the platform TV provider).
 * Best effort: any failure (no TV provider, an older system) is logged and dropped.
 */
object WatchNextPublisher {

    /** Replaces this app's Watch Next entries with [items], newest engagement first. */
    fun publish(app: AlvaToApp, items: List<PlexItem>) = runCatching {
        val now = System.currentTimeMillis()
        app.contentResolver.delete(WatchNextPrograms.CONTENT_URI, null, null)
        items.forEachIndexed { i, item ->
            val values = ContentValues().apply {
                put(WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID, item.id)
                put(WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE)
                put(WatchNextPrograms.COLUMN_TYPE,
                    if (item.type == "episode") WatchNextPrograms.TYPE_TV_EPISODE else WatchNextPrograms.TYPE_MOVIE)
                put(WatchNextPrograms.COLUMN_TITLE, item.showTitle ?: item.title)
                if (item.type == "episode") put(WatchNextPrograms.COLUMN_EPISODE_TITLE, item.title)
                put(WatchNextPrograms.COLUMN_SHORT_DESCRIPTION, item.summary)
                app.plex.thumbUrl(item.art ?: item.thumb, 640, 360)?.let { put(WatchNextPrograms.COLUMN_POSTER_ART_URI, it) }
                put(WatchNextPrograms.COLUMN_DURATION_MILLIS, (item.duration * 1000).toLong())
                put(WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, (item.viewOffset * 1000).toLong())
                put(WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, now - i)
                put(WatchNextPrograms.COLUMN_INTENT_URI, "alvato://play/${item.id}?play=0")
            }
            app.contentResolver.insert(WatchNextPrograms.CONTENT_URI, values)
        }
    }.onFailure { DiagLog.w("watchnext", "publish: ${it.message}") }

    /** Drops the Watch Next entry of [itemId], if there is one. */
    fun remove(app: AlvaToApp, itemId: String) = runCatching {
        app.contentResolver.delete(
            WatchNextPrograms.CONTENT_URI,
            "${WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID} = ?",
            arrayOf(itemId),
        )
    }.onFailure { DiagLog.w("watchnext", "remove: ${it.message}") }
}
