package dev.alvato.tv.data

import java.util.Locale
import java.util.MissingResourceException

/**
 * Subtitle selection and ExoPlayer text-track matching.
 */
object SubtitleSelect {

    /** Sentinel meaning "subtitles off". */
    const val OFF = "0"

    /**
     * Label shown when no subtitle track is active, including a null track.
     */
    const val OFF_LABEL = "CC Off"

    /** Label for a stream subtitle track. */
    fun label(track: StreamTrack?): String {
        if (track == null || track.id == OFF) return OFF_LABEL
        return track.extendedDisplayTitle
            ?: track.displayTitle
            ?: track.title
            ?: track.language
            ?: track.codec
            ?: track.id
    }

    /**
     * Embedded subtitle: no Plex `key`, has a stream `index`.
     */
    fun isEmbedded(t: StreamTrack): Boolean =
        t.key.isNullOrBlank() && t.index != null

    /**
     * Initial subtitle id: off stays off, [current] is kept when it is one of
     * [subs], else the selected track's id, else off.
     */
    fun initialId(current: String?, subs: List<StreamTrack>): String {
        return when {
            current == OFF -> OFF
            // A stale [current] that names no track in [subs] falls through to the track marked
            // selected, so an id from other media is not carried over.
            current != null && subs.isNotEmpty() && subs.any { it.id == current } -> current
            else -> subs.firstOrNull { it.selected }?.id ?: OFF
        }
    }

    /**
     * Subtitle id to carry over to new subtitles: off when [mainMenuOff]; else
     * the track matching the exiting one's language, title and forced flag,
     * then language and forced flag; else the selected track, else off.
     */
    fun carryOver(mainMenuOff: Boolean, exiting: StreamTrack?, subs: List<StreamTrack>): String {
        if (mainMenuOff) return OFF
        exiting?.let { cur ->
            val lang = plexLang(cur)
            // The title test holds when both titles are null. If the exiting track's language is
            // unknown, this pass and the next match any track whose language is also unknown.
            subs.firstOrNull {
                plexLang(it) == lang && it.title == cur.title && it.forced == cur.forced
            }?.let { return it.id }
            // Second pass drops the title, so "English (SDH)" can carry over to a plain English
            // track with the same forced flag.
            subs.firstOrNull { plexLang(it) == lang && it.forced == cur.forced }
                ?.let { return it.id }
        }
        return subs.firstOrNull { it.selected }?.id ?: OFF
    }

    // --- ExoPlayer text-track matching -------------

    /** ISO 639-2 bibliographic codes mapped to ISO 639-1. */
    private val BIBLIOGRAPHIC = mapOf(
        "fre" to "fr", "ger" to "de", "dut" to "nl", "chi" to "zh", "cze" to "cs",
        "gre" to "el", "per" to "fa", "rum" to "ro", "slo" to "sk", "alb" to "sq",
        "arm" to "hy", "baq" to "eu", "bur" to "my", "geo" to "ka", "ice" to "is",
        "mac" to "mk", "mao" to "mi", "may" to "ms", "tib" to "bo", "wel" to "cy",
    )

    /**
     * Built on first use, by the first three-letter tag that is not in BIBLIOGRAPHIC.
     */
    private val ISO3: Map<String, String> by lazy { buildIso3Map() }

    private fun buildIso3Map(): Map<String, String> {
        val out = mutableMapOf<String, String>()
        for (iso2 in Locale.getISOLanguages()) {
            val three = try {
                // Locale reports terminology codes such as "fra" and "deu". Languages with no
                // three-letter code are left out.
                Locale(iso2).isO3Language.takeIf { it.isNotBlank() }
            } catch (_: MissingResourceException) {
                null
            } ?: continue
            out[three] = iso2
        }
        return out
    }

    /** Normalize a language tag to an ISO 639-1 key; null when unknown or undetermined. */
    fun lang(raw: String?): String? {
        // Only the primary subtag counts: "en-US" and "pt_BR" give "en" and "pt". A null or blank
        // tag gives null.
        val t = raw?.trim()?.lowercase()?.split('-', '_')?.firstOrNull().orEmpty()
        if (t.isEmpty() || t == "und" || t == "zxx" || t == "mul") return null
        return when (t.length) {
            2 -> t
            // Unknown three-letter codes are returned unchanged, so two tracks tagged with the
            // same unlisted code still compare equal.
            3 -> BIBLIOGRAPHIC[t] ?: ISO3[t] ?: t
            else -> null
        }
    }

    /** Plex subtitle track language as an ISO-639-1 logic key. */
    fun plexLang(t: StreamTrack): String? = lang(t.languageTag) ?: lang(t.languageCode)

    /**
     * Map the chosen Plex subtitle to the player's text track: first the track
     * whose id is `index + 1` if its language is compatible, then the same
     * position among same-language tracks, then the same position among all
     * in-player subtitles when both lists have equal size. Null when nothing
     * matches or the chosen track cannot be switched in the player.
     */
    fun match(subs: List<StreamTrack>, chosen: StreamTrack, tracks: List<PlayerTextTrack>): PlayerTextTrack? {
        if (tracks.isEmpty() || !switchInPlayer(chosen) || chosen.id == OFF) return null
        val plexLang = plexLang(chosen)

        // Player ids are compared as index + 1; index 2 matches id "3". A language mismatch falls
        // through to the position matches.
        chosen.index?.toInt()?.let { ordinal ->
            tracks.firstOrNull { it.id == (ordinal + 1).toString() }?.let { direct ->
                if (langCompatible(plexLang, lang(direct.language))) return direct
            }
        }

        val embedded = subs
            .filter { switchInPlayer(it) && it.id != OFF }
            .sortedBy { it.index?.toInt() ?: Int.MAX_VALUE }
        if (plexLang != null) {
            val likePlex = embedded.filter { plexLang(it) == plexLang }
            // This is -1 when the chosen track is not in the list, which fails the bounds check
            // below. For example, the second English subtitle maps to the second English player
            // track.
            val posInLike = likePlex.indexOfFirst { it.id == chosen.id }
            val likeExo = tracks.filter { lang(it.language) == plexLang }
            if (posInLike in likeExo.indices) return likeExo[posInLike]
        }
        val posAll = embedded.indexOfFirst { it.id == chosen.id }
        // Used only when the counts are equal, so positions on both sides can line up.
        if (posAll in embedded.indices && embedded.size == tracks.size) return tracks[posAll]
        return null
    }

    /** Compatible unless both languages are known and differ. */
    private fun langCompatible(plex: String?, exo: String?): Boolean =
        plex == null || exo == null || plex == exo

    /** True for off and for embedded text subtitles the player can switch itself. */
    fun switchInPlayer(track: StreamTrack?): Boolean =
        track == null || track.id == OFF || (isEmbedded(track) && PlexRepository.isTextSub(track.codec))
}
