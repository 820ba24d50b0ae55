/*
 * Value record for a typed span in seconds, with optional title.
 */
package dev.alvato.tv.data

data class Marker(val type: String, val startSec: Double, val endSec: Double, val title: String? = null)
