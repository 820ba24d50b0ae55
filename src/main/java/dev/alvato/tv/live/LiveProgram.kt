/*
 * Immutable program value: the key may be null, begin and end are Long millisecond fields, and the
 * other details are optional.
 */
package dev.alvato.tv.live

data class LiveProgram(
    val key: String?,
    val title: String,
    val summary: String? = null,
    val beginsAtMs: Long,
    val endsAtMs: Long,
    val channelId: String? = null,
    val thumb: String? = null,
    val matchKeys: List<String> = emptyList(),
)
