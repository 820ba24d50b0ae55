package dev.alvato.tv.data

import q3.JsonNode

class PlexRepository {

    private fun mapItem(c: JsonNode, index: Int = 0): PlexItem {
        val type = c.optString("type", "")
        val mediaArray = JsonUtil.array(c, "Media")
        // The requested version is used if present, otherwise the first, otherwise an empty node.
        // An out-of-range index therefore shows the first version's data, while
        // selectedEditionIndex below still reports the requested index.
        val media: JsonNode = mediaArray.optJSONObject(index) ?: mediaArray.optJSONObject(0) ?: JsonNode()
        val part: JsonNode = JsonUtil.firstObject(media, "Part") ?: JsonNode()
        val rawStreams = JsonUtil.array(part, "Stream")
        val streams: MutableList<StreamTrack> = ArrayList()
        run {
            var i = 0
            while (i < rawStreams.values.size) {
                val node = rawStreams.getJSONObject(i)
                streams.add(mapStream(node))
                i++
            }
        }
        // Only the first video stream is kept. Audio and subtitle lists keep their source order.
        val video: StreamTrack? = streams.firstOrNull { it.streamType == 1 }
        val audio: List<StreamTrack> = streams.filter { it.streamType == 2 }
        val subtitles: List<StreamTrack> = streams.filter { it.streamType == 3 }
        val videoHeight: Int? = if (media.optInt(0, "height") > 0) media.optInt(0, "height") else null
        // Height buckets: 2160 or more is "4K", 1600 gives "1080p", 900 gives "720p", 480 gives
        // "480p", and a missing or zero height gives null.
        val resolution: String? = when {
            (videoHeight ?: 0) >= 2160 -> "4K"
            (videoHeight ?: 0) >= 1080 -> "1080p"
            (videoHeight ?: 0) >= 720 -> "720p"
            (videoHeight ?: 0) > 0 -> "${videoHeight}p"
            else -> null
        }
        val logoImage: JsonNode? = c.optJSONArray("Image")?.let { arr ->
            (0 until arr.values.size).asSequence().map { arr.getJSONObject(it) }.firstOrNull { item ->
                item.optString("type", "") == "clearLogo" || item.optString("type", "") == "logo"
            }
        }
        val logoUrl: String? = logoImage?.optString("url", "")
        val parentIndex: Int = c.optInt(0, "parentIndex")
        val episodeIndex: Int = c.optInt(0, "index")
        val episodeTitle: String? = if (type == "episode" && parentIndex > 0) {
            "S" + parentIndex + " E" + episodeIndex
        } else null
        // Without an explicit part id, the last non-blank segment of the part key is used
        val streamId = if (!part.nameValuePairs.containsKey("id")) {
            val key = part.optString("key", "")
            // Empty segments from leading, trailing or doubled slashes are dropped, so "/a/42/"
            // yields "42". A blank key yields null.
            val segs = key.split("/").filter { it.isNotBlank() }
            segs.lastOrNull()
        } else part.optString("id", "")
        val editions: MutableList<Edition> = ArrayList()
        run {
            var i = 0
            while (i < mediaArray.values.size) {
                val mediaNode = mediaArray.getJSONObject(i)
                // Only the first part of each version is read.
                val partNode = mediaNode.optJSONArray("Part")?.optJSONObject(0) ?: JsonNode()
                val editionHeight: Int? = if (mediaNode.optInt(0, "height") > 0) mediaNode.optInt(0, "height") else null
                val editionFallback = when {
                    (editionHeight ?: 0) >= 2160 -> "4K"
                    (editionHeight ?: 0) >= 1080 -> "1080p"
                    (editionHeight ?: 0) >= 720 -> "720p"
                    (editionHeight ?: 0) > 0 -> "${editionHeight}p"
                    else -> ""
                }
                var title = mediaNode.optString("title", "")
                if (title.isBlank()) {
                    // Example: 1080 high, h264, aac, mkv gives "1080p · h264 · aac · mkv". If
                    // every part is blank, the 1-based label is used, so i = 1 becomes "Edition
                    // 2".
                    var combined = listOf(editionFallback, mediaNode.optString("videoCodec", ""), mediaNode.optString("audioCodec", ""), mediaNode.optString("container", "")).filter { it.isNotBlank() }.joinToString(" · ")
                    if (combined.isBlank()) combined = "Edition ${i + 1}"
                    title = combined
                }
                // The edition id falls back to its position. Unlike the item-level value,
                // streamTrackId is null when the part has no id instead of being taken from the
                // key.
                editions.add(Edition(index = i, id = mediaNode.optString("id", i.toString()), title = title, streamId = partNode.optString("key", "").ifBlank{ null }, streamTrackId = if(partNode.nameValuePairs.containsKey("id")) partNode.optString("id", "") else null, height = editionHeight, videoCodec = mediaNode.optString("videoCodec", "").ifBlank { null }, audioCodec = mediaNode.optString("audioCodec", "").ifBlank { null }, container = mediaNode.optString("container", "").ifBlank { null }))
                i++
            }
        }
        val audioProfile: String = media.optString("audioProfile", "")
        // Atmos is reported when the media audio profile or any audio track title mentions it,
        // ignoring case.
        val hasAtmos: Boolean = audioProfile.contains("atmos", ignoreCase = true) || audio.any {
            it.title?.contains("atmos", ignoreCase = true) == true ||
                (it.codec?.contains("truehd", ignoreCase = true) == true && audioProfile.contains("atmos", ignoreCase = true))
        }
        val videoProfile: String = media.optString("videoProfile", "")
        // Both "main 10" and "main10" spellings are matched, as well as any profile containing
        // "hdr".
        val isHdr: Boolean = videoProfile.contains("hdr", ignoreCase = true) || videoProfile.contains("main 10", ignoreCase = true) || videoProfile.contains("main10", ignoreCase = true)
        val rawRoles = JsonUtil.array(c, "Role")
        val roles: MutableList<String> = ArrayList()
        var ri = 0
        // At most four names are kept. Null entries and blank tags are skipped and do not count
        // toward the four.
        while (ri < rawRoles.values.size && roles.size < 4) {
            val r = rawRoles.optJSONObject(ri)
            val tag: String = r?.optString("tag", "") ?: ""
            if (tag.isNotBlank()) roles.add(tag)
            ri++
        }
        // Durations and offsets are divided by 1000.0, so 5400000 becomes 5400.0. Zero counts and
        // ratings become null, but viewedLeafCount stays 0 whenever its key exists, so "none
        // watched" differs from "unknown".
        return PlexItem(
            ratingKey = c.optString("ratingKey", c.optString("key", "")),
            type = type,
            title = c.optString("title", ""),
            subtitle = c.optString("grandparentTitle", "").ifBlank { if (type == "season" || type == "album") c.optString("parentTitle", "") else "" }.ifBlank { null },
            episodeTitle = episodeTitle,
            summary = c.optString("summary", "").ifBlank { null },
            tagline = c.optString("tagline", "").ifBlank { if (type == "track") c.optString("parentTitle", "") else "" }.ifBlank { null },
            year = if (c.optInt(0, "year") > 0) c.optInt(0, "year") else null,
            thumb = if (type == "episode") c.optString("grandparentThumb", "").ifBlank { c.optString("parentThumb", "") }.ifBlank { c.optString("thumb", "") }.ifBlank { null } else c.optString("thumb", "").ifBlank { null },
            backdrop = c.optString("art", "").ifBlank { c.optString("grandparentArt", "") }.ifBlank { null },
            showThumb = when (type) { "artist" -> c.optString("thumb", "").ifBlank { null }; "album" -> c.optString("parentThumb", "").ifBlank { null }; "track" -> c.optString("grandparentThumb", "").ifBlank { c.optString("grandparentArt", "") }.ifBlank { null }; else -> null },
            episodeThumb = if (type == "episode") c.optString("thumb", "").ifBlank { null } else null,
            logoUrl = logoUrl,
            duration = (media.optLong("duration", 0L).takeIf { it > 0L } ?: c.optLong("duration", 0L)) / 1000.0,
            viewOffset = c.optLong("viewOffset", 0L) / 1000.0,
            viewCount = c.optInt(0, "viewCount"),
            ratingCount = if (c.optInt(0, "ratingCount") > 0) c.optInt(0, "ratingCount") else null,
            leafCount = if (c.optInt(0, "leafCount") > 0) c.optInt(0, "leafCount") else null,
            viewedLeafCount = if (c.nameValuePairs.containsKey("viewedLeafCount")) c.optInt(0, "viewedLeafCount") else null,
            childCount = if (c.optInt(0, "childCount") > 0) c.optInt(0, "childCount") else null,
            genres = JsonUtil.array(c, "Genre").let { arr -> if (arr.values.size != 0) (0 until arr.values.size).map { arr.getJSONObject(it).optString("tag", "") } else emptyList<String>() },
            streamId = part.optString("key", "").ifBlank { null },
            streamTrackId = streamId,
            contentRating = c.optString("contentRating", "").ifBlank { null },
            audienceRating = c.optDouble("audienceRating", Double.NaN).takeIf { !it.isNaN() && it > 0.0 },
            rating = c.optDouble("rating", Double.NaN).takeIf { !it.isNaN() && it > 0.0 },
            addedAt = c.optLong("addedAt", 0L).takeIf { it > 0L },
            roles = roles,
            hdr = isHdr,
            atmos = hasAtmos,
            parentRatingKey = c.optString("parentRatingKey", "").ifBlank { null },
            grandparentRatingKey = c.optString("grandparentRatingKey", "").ifBlank { null },
            selectedEditionIndex = index,
            videoCodec = video?.codec ?: media.optString("videoCodec", "").ifBlank { null },
            audioCodec = audio.firstOrNull { it.selected }?.codec ?: audio.firstOrNull()?.codec ?: media.optString("audioCodec", "").ifBlank { null },
            container = media.optString("container", "").ifBlank { part.optString("container", "") }.ifBlank { null },
            width = if (media.optInt(0, "width") > 0) media.optInt(0, "width") else null,
            height = videoHeight,
            videoResolution = resolution,
            frameRate = media.optString("videoFrameRate", "").ifBlank { null }?.toDoubleOrNull() ?: media.optDouble("videoFrameRate", Double.NaN).takeIf { !it.isNaN() && it > 0.0 },
            audioStreams = audio,
            subtitleStreams = subtitles,
            markers = mapMarkers(c),
            editions = editions
        )
    }

    private fun mapMarkers(c: JsonNode): List<Marker> = PlexMarkers.fromMetadata(c)

    private fun mapStream(c: JsonNode): StreamTrack {
        val idValue = c.opt("index")?.toString() ?: ""
        // The id falls back to the stream's index as text, and to an empty string when neither is
        // present.
        val id: String = c.optString("id", idValue)
        val streamType: Int = c.optInt(0, "streamType")
        return StreamTrack(
            id = id,
            streamType = streamType,
            codec = c.optString("codec", "").ifBlank { null },
            language = c.optString("language", "").ifBlank { null },
            languageTag = c.optString("languageTag", "").ifBlank { c.optString("languageCode", "") }.ifBlank { null },
            title = c.optString("title", "").ifBlank { null },
            selected = c.optBoolean("selected", false) || c.optInt(0, "selected") == 1,
            default = c.optBoolean("default", false) || c.optInt(0, "default") == 1,
            forced = c.optBoolean("forced", false) || c.optInt(0, "forced") == 1,
            index = if (c.nameValuePairs.containsKey("index")) c.optInt(0, "index") else null,
            channels = if (c.nameValuePairs.containsKey("channels")) c.optInt(0, "channels") else null,
            displayTitle = c.optString("displayTitle", "").ifBlank { null },
            extendedDisplayTitle = c.optString("extendedDisplayTitle", "").ifBlank { null },
            languageCode = c.optString("languageCode", "").ifBlank { null },
            streamKey = c.optString("key", "").ifBlank { null }
        )
    }

    private fun mc(c: JsonNode): JsonNode = JsonUtil.mediaContainer(c)

    private fun pageOf(c: JsonNode, offset: Int, limit: Int): PageResult {
        val container = mc(c)
        // A negative totalSize counts as unknown
        val total: Int? = if (container.nameValuePairs.containsKey("totalSize")) {
            container.optInt(0, "totalSize").takeIf { it >= 0 }
        } else null
        // The total is null when totalSize is absent or negative.
        return PageResult(itemsOf(c), offset, limit, total)
    }
}
