/*
 * Closed set of poster badge states: no badge, watched, or a numeric count.
 */
package dev.alvato.tv.ui

sealed class PosterBadge {
    data object None : PosterBadge()
    data object Watched : PosterBadge()
    data class Count(val n: Int) : PosterBadge()
}
