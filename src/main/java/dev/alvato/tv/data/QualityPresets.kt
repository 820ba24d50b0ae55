/*
 * Defines a fixed list of streaming quality presets and looks one up by id, falling back to the
 * first.
 */
package dev.alvato.tv.data

object QualityPresets {
    val all = listOf(
        QualityPreset("original", "Original / Direct", null, null, preferDirect = true),
        QualityPreset("20mbps", "20 Mbps 1080p", 20000, "1920x1080", preferDirect = false),
        QualityPreset("12mbps", "12 Mbps 1080p", 12000, "1920x1080", preferDirect = false),
        QualityPreset("8mbps", "8 Mbps 1080p", 8000, "1920x1080", preferDirect = false),
        QualityPreset("4mbps", "4 Mbps 720p", 4000, "1280x720", preferDirect = false),
        QualityPreset("2mbps", "2 Mbps 720p", 2000, "1280x720", preferDirect = false),
    )
    /**
     * An unknown id returns all.first(), so "bogus" yields the "original" preset. A duplicated id
     * would resolve to its earliest entry.
     */
    fun byId(id: String): QualityPreset = all.firstOrNull { it.id == id } ?: all.first()
}
