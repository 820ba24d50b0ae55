/*
 * Holds one channel mapping as a value; every field is nullable except enabled, which defaults to
 * true.
 */
package dev.alvato.tv.live

data class LiveChannelMapping(
    val channelKey: String? = null,
    val deviceIdentifier: String? = null,
    val lineupIdentifier: String? = null,
    val enabled: Boolean = true,
    val title: String? = null,
    val channelNumber: String? = null,
    val callSign: String? = null,
    val thumb: String? = null,
)
