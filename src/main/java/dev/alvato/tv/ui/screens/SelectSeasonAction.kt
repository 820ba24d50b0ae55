/*
 * Binds one season so onSelectSeason can later be invoked without arguments.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.data.PlexItem

private class SelectSeasonAction(
    private val onSelectSeason: (PlexItem) -> Unit,
    private val season: PlexItem,
) : () -> Unit {
    override fun invoke() { onSelectSeason.invoke(season); }
}
