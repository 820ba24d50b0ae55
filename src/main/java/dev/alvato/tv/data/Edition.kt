/*
 * Immutable value record; data-class equality and copy cover all nine fields, nullable ones
 * included.
 */
package dev.alvato.tv.data

data class Edition(
    val index: Int,
    val id: String,
    val title: String,
    val partKey: String?,
    val partId: String?,
    val height: Int?,
    val videoCodec: String?,
    val audioCodec: String?,
    val container: String?,
)
