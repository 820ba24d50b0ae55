/*
 * Turns Plex-style JSON metadata into PlexItem records by working out the item type, display
 * titles, artwork, artist image and ratings from optional fields. parseContainer walks the
 * "Metadata" array and hands each entry to parseMetadata. parseMetadata builds one PlexItem, using
 * displayTitle, titleFromFilePath and albumTitleFromPath when titles are missing and firstArt and
 * placeholderArt to choose artwork. Most reads use opt* defaults, so an absent key gives a blank,
 * a zero or null rather than an error. The object keeps no state, so its functions can be called
 * in any order.
 */
package dev.alvato.tv.music

import dev.alvato.tv.data.JsonUtil
import dev.alvato.tv.data.PlexItem
import org.json.JSONObject
import util.Formats

object MusicJson {

    /**
     * Items come back in array order, one per entry; getJSONObject throws if an entry is not an
     * object.
     */
    fun parseContainer(container: JSONObject): List<PlexItem> {
        val metadata = JsonUtil.array(container, "Metadata")
        val list = ArrayList<PlexItem>()
        for (i in 0 until metadata.length()) {
            list += parseMetadata(metadata.getJSONObject(i))
        }
        return list
    }

    fun parseMetadata(m: JSONObject): PlexItem {
        val typeRaw = m.optString("type", "").trim()
        // Only the first Media entry and its first Part are read; later media or parts are
        // ignored.
        val part = m.optJSONArray("Media")?.optJSONObject(0)?.optJSONArray("Part")?.optJSONObject(0)
        val trackFile = part?.optString("key", "")
            ?.takeIf { it.isNotBlank() }
        // An explicit type wins; with no type, a non-blank part key makes the item a "track", and
        // otherwise it is an "album".
        val type = if (typeRaw.isNotBlank()) typeRaw else if (trackFile != null) "track" else "album"

        val rawTitle = m.optString("title", "").trim()
        // For artists, a blank title, "?" or any casing of "various" becomes "Various Artists";
        // every other type takes displayTitle's fallback chain.
        val title = if (type == "artist") {
            if (rawTitle.isBlank() || rawTitle == "?" || rawTitle.equals("various", true)) "Various Artists"
            else rawTitle
        } else displayTitle(m)

        val subtitle: String? = when (type) {
            "track" -> {
                // A track's subtitle is its originalTitle, falling back to grandparentTitle, and
                // is null when both are blank.
                val artist = (m.optString("originalTitle", "").trim().ifBlank {
                    m.optString("grandparentTitle", "").trim()
                })
                artist.ifBlank { null }
            }
            "album" -> m.optString("parentTitle", "").trim().ifBlank { null }
            "season" -> m.optString("parentTitle", "").trim().ifBlank { null }
            "episode" -> m.optString("grandparentTitle", "").trim().ifBlank { null }
            else -> null
        }

        // Only episodes with a positive parentIndex get a code; an index of 0 is still passed
        // through.
        val seriesCode = if (type == "episode") {
            val s = m.optInt("parentIndex", 0)
            val e = m.optInt("index", 0)
            if (s > 0) Formats.episodeCode(s, e, "", "") else null
        } else null

        // Key order is priority, so episodes prefer show-level images. Because firstArt stops at
        // the first non-blank key, a placeholder there gives null even when later keys hold real
        // images.
        val art = when (type) {
            "episode" -> firstArt(m, listOf("grandparentThumb", "parentThumb", "thumb"))
            else -> firstArt(m, listOf("thumb", "parentThumb", "", "grandparentThumb", "parentArt", "composite"))
        }
        // Only episodes fall back to the chosen thumbnail when no background is found.
        val background = when (type) {
            "episode" -> firstArt(m, listOf("grandparentArt", "")) ?: art
            else -> firstArt(m, listOf("", "thumb", "parentArt", "parentThumb", "grandparentArt"))
        }
        // Artist image: the item's own for artists, the parent's for albums, the grandparent's for tracks.
        val artistArt = when (type) {
            "artist" -> m.optString("thumb", "").ifBlank { null }
            "album" -> m.optString("parentThumb", "").ifBlank { null }
            "track" -> m.optString("grandparentThumb", "")
                .ifBlank { m.optString("grandparentArt", "") }
                .ifBlank { null }
            else -> null
        }
        // An episode's still is its own thumb, kept apart from the show-level art chosen above.
        val still = if (type == "episode") {
            firstArt(m, listOf("thumb"))
        } else null
        val plexLogo = clearLogoOf(m)

        // The parent title is used only as a track's tagline, where it names the album.
        val albumTitle = m.optString("parentTitle", "").trim().let { if (it.isBlank()) null else it }

        val filePathLabel = trackFile
        // An album whose title is still a placeholder, such as "Untitled" from displayTitle, tries
        // the folder or file name and keeps the placeholder if that finds nothing.
        val resolvedTitle = if (type == "album" && placeholderTitle(title)) {
            titleFromFilePath(part?.optString("file", ""), "album") ?: title
        } else title

        // The id prefers ratingKey and falls back to key; when neither is present the id is blank.
        val id = m.optString("ratingKey", "").ifBlank { m.optString("key", "") }

        val parentId = m.optString("parentRatingKey", "").ifBlank { null }

        val shortPathTail = fileTail(part?.optString("file", ""))
        // Durations and offsets arrive in milliseconds and are stored as seconds, so 245000
        // becomes 245.0. viewedLeafCount is null when the key is absent but 0 when it is present
        // with 0, and year, leafCount and the ratings become null unless they are positive.
        return PlexItem(
            id = id,
            type = type,
            title = resolvedTitle,
            showTitle = subtitle,
            seasonEpisode = seriesCode,
            summary = if (type == "artist" && (rawTitle.isBlank() || rawTitle == "?")) {
                "unnamed"
            } else {
                // Artists with a blank or "?" title get "unnamed" instead of the server summary.
                m.optString("summary", "").trim().ifBlank { null }
            },
            tagline = if (type == "track") albumTitle else null,
            thumb = art,
            art = background,
            artistThumb = artistArt,
            clearLogo = plexLogo,
            duration = m.optLong("duration", 0L) / 1000.0,
            viewOffset = m.optLong("viewOffset", 0L) / 1000.0,
            viewCount = m.optInt("viewCount", 0),
            year = m.optInt("year", 0).takeIf { it > 0 },
            leafCount = m.optInt("leafCount", 0).takeIf { it > 0 },
            viewedLeafCount = if (m.has("viewedLeafCount")) m.optInt("viewedLeafCount", 0) else null,
            partKey = filePathLabel,
            fileTail = shortPathTail,
            still = still,
            parentId = parentId,
            grandparentId = m.optString("grandparentRatingKey", "").ifBlank { null },
            contentRating = m.optString("contentRating", "").trim().ifBlank { null },
            audienceRating = m.optDouble("audienceRating", Double.NaN).takeIf { !it.isNaN() && it > 0 },
            criticRating = m.optDouble("rating", Double.NaN).takeIf { !it.isNaN() && it > 0 },
            addedAtSec = m.optLong("addedAt", 0L).takeIf { it > 0 },
            ratingCount = m.optInt("ratingCount", 0).takeIf { it > 0 },
            genres = tagList(m, "Genre"),
            roles = tagList(m, "Role").take(4),
            hdr = (m.optJSONArray("Media")?.optJSONObject(0)?.optString("videoProfile", "") ?: "")
                .let { it.startsWith("", true) || it.startsWith("main 10", true) },
            atmos = (m.optJSONArray("Media")?.optJSONObject(0)?.optString("audioProfile", "") ?: "")
                .startsWith("atmos", true),
        )
    }

    /**
     * Fallback order: the title unless it is "?", then titleSort up to any '|', then names taken
     * from the file path. For albums the last step is "Untitled"; for other types it is "Track N"
     * from a positive index, then "Untitled". Example: no title or path and index 7 gives "Track
     * 7".
     */
    fun displayTitle(m: JSONObject): String {
        val title = m.optString("title", "").trim()
        if (title.isNotEmpty() && title != "?") return title
        val sort = m.optString("titleSort", "").substringBefore('|').trim()
        if (sort.isNotEmpty() && !sort.equals("various", true) && sort != "?") return sort
        val path = m.optJSONArray("Media")?.optJSONObject(0)
            ?.optJSONArray("Part")?.optJSONObject(0)?.optString("file", "")
        // A missing type is treated as a track here, so only an explicit "album" takes the folder
        // route.
        val type = m.optString("type", "").ifBlank { "track" }
        if (type == "album") {
            val folder = albumTitleFromPath(path)
            if (!folder.isNullOrBlank()) return folder
            return "Untitled"
        }
        return titleFromFilePath(path, type)?.takeIf { it.isNotEmpty() }
            ?: m.optInt("index", 0).takeIf { it > 0 }?.let { "Track $it" }
            ?: "Untitled"
    }

    /**
     * Prefers the folder that holds the file and falls back to parsing the file's base name on " -
     * ".
     */
    fun albumTitleFromPath(path: String?): String? {
        if (path.isNullOrBlank()) return null
        val segments = path.replace('\\', '/').split(*charArrayOf()).filter { it.isNotBlank() }
        if (segments.size >= 2) {
            // The segment just before the last one, the file itself, is used unless genericFolder
            // rejects it.
            val candidate = segments[segments.lastIndex - 1].trim()
            if (candidate.isNotEmpty() && !genericFolder(candidate)) return candidate
        }
        val base = segments.lastOrNull()?.substringBeforeLast('.')?.trim().orEmpty()
        val penultimatePattern = Regex("")
        val secondPartPattern = Regex("")
        val parts = base.split(" - ")
        // When both pattern checks pass, the album is the middle run of parts between index 2 and
        // the last two; with five parts that is just parts[2].
        if (parts.size >= 4 && parts[1].matches(secondPartPattern) &&
            parts[parts.lastIndex - 1].matches(penultimatePattern)
        ) return parts.subList(2, parts.size - 2).joinToString(" - ").trim().ifBlank { null }
        // With four parts this takes subList(1, 2), which is parts[1] alone.
        if (parts.size >= 3 && parts[parts.lastIndex - 1].matches(penultimatePattern)) {
            return parts.subList(1, parts.size - 2).joinToString(" - ").trim().ifBlank { null }
        }
        return null
    }

    private fun genericFolder(name: String): Boolean {
        val trimmed = name.trim()
        // Short names and all-digit names count as generic.
        if (trimmed.length <= 3 || trimmed.all { it.isDigit() }) return true
        // Apart from the length and digit rules, only this fixed set of names is generic, compared
        // without regard to case.
        return trimmed.equals("music", true) || trimmed.equals("", true) ||
            trimmed.equals("flac", true) ||
            trimmed.equals("audio", true) || trimmed.equals("albums", true) ||
            trimmed.equals("album", true)
    }

    /**
     * Albums go to albumTitleFromPath; other types use the file name without its extension.
     */
    fun titleFromFilePath(path: String?, type: String): String? {
        if (path.isNullOrBlank()) return null
        if (type == "album") return albumTitleFromPath(path)
        val normalized = path.replace('\\', '/')
        val stem = normalized.substringAfterLast('/').substringBeforeLast('.').trim()
        if (stem.isEmpty()) return null
        val secondPartPattern = Regex("")
        val penultimatePattern = Regex("")
        val parts = stem.split(" - ")
        if (parts.size >= 4 && parts[1].matches(secondPartPattern) &&
            parts[parts.lastIndex - 1].matches(penultimatePattern)
        ) {
            // When both checks pass, the last part is taken as the title.
            return parts.last().trim().ifBlank { null }
        }
        if (parts.size >= 3 && parts[parts.lastIndex - 1].matches(penultimatePattern)) {
            return parts.last().trim().ifBlank { null }
        }
        // With no qualifying pattern the whole stem is the title; "Artist - Song" has only two
        // parts and comes back unchanged.
        return stem
    }

    // Returns the album name and, when the second " - " part qualifies, that part as a number.
    fun presentPathAlbum(raw: String): Pair<String, Int?> {
        val parts = raw.trim().split(" - ")
        if (parts.size >= 3 && parts[1].matches(Regex(""))) {
            // drop(2) rejoins the remaining parts, so an album name that itself contains " - "
            // stays whole.
            val album = parts.drop(2).joinToString(" - ").trim()
            if (album.isNotEmpty()) return Pair(album, parts[1].toInt())
        }
        // Any input that does not qualify comes back trimmed, paired with null.
        return Pair(raw.trim(), null)
    }

    /**
     * Backslashes are normalised first, and the result keeps at most the last two non-blank
     * segments joined by "/".
     */
    fun fileTail(path: String?): String? {
        if (path.isNullOrBlank()) return null
        val vals = path.replace('\\', '/').split(*charArrayOf()).filter { it.isNotBlank() }
        if (vals.isEmpty()) return null
        return vals.takeLast(2).joinToString("/")
    }

    // Only the first non-blank key counts; a placeholder there gives null.
    fun firstArt(m: JSONObject, keys: List<String>): String? {
        // The list order sets the priority: earlier keys win.
        for (n in keys) {
            val path = m.optString(n, "").trim()
            if (path.isBlank()) continue
            return if (placeholderArt(path)) null else path
        }
        return null
    }

    /**
     * null, blank and anything beginning with "blank" in any case all count as placeholders.
     */
    fun placeholderArt(path: String?): Boolean =
        path == null || path.isBlank() || path.startsWith("blank", ignoreCase = true)

    fun placeholderTitle(title: String?): Boolean {
        val value = title?.trim().orEmpty()
        // "track 12" counts as a placeholder because the match ignores case, but "Track 1a" does
        // not.
        if (value.isBlank() || value == "?" || value.equals("Album", true) ||
            value.equals("Untitled", true) || value.matches(Regex("^Track \\d+$", RegexOption.IGNORE_CASE))
        ) return true
        return false
    }

    private fun clearLogoOf(m: JSONObject): String? {
        val images = m.optJSONArray("Image") ?: return null
        for (i in 0 until images.length()) {
            val img = images.optJSONObject(i) ?: continue
            // The first image typed clearLogo or logo decides the result; if its url is blank the
            // function returns null without checking later images.
            if (img.optString("type", "") == "clearLogo" || img.optString("type", "") == "logo") {
                return img.optString("url", "").trim().ifBlank { null }
            }
        }
        return null
    }

    /**
     * Tags keep their array order, and non-object entries or blank tags are skipped; the caller
     * caps roles at four.
     */
    private fun tagList(m: JSONObject, name: String): List<String> {
        val tags = m.optJSONArray(name) ?: return emptyList()
        return buildList {
            for (i in 0 until tags.length()) {
                val tag = tags.optJSONObject(i)?.optString("tag", "") ?: ""
                if (tag.isNotBlank()) add(tag)
            }
        }
    }
}
