package dev.alvato.tv.data

/**
 * In the shipped presets, resolution is null exactly when maxBitrate is null.
 */
data class QualityPreset(
    val id: String,
    val label: String,
    // null = no bitrate cap.
    val maxBitrate: Int?,
    val resolution: String?,
    val preferDirect: Boolean,
)
