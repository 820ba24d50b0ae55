/*
 * Zero-argument click callback that hands its stored PlexItem to onClick on every run.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.data.PlexItem

internal class MusicGridClickAction28(
    private val onClick: (PlexItem) -> Unit,
    private val it: PlexItem,
) : () -> Unit {
    override fun invoke() {
        onClick(it)
    }
}
