/*
 * Holds one library section's key, title and type as plain values.
 */
package dev.alvato.tv.data

data class PlexSection(val key: String, val title: String, val type: String)
