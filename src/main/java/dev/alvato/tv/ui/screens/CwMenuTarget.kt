/*
 * Bundles a PlexItem with its row title, index, row slot and prior size.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.data.PlexItem

data class CwMenuTarget(
    val item: PlexItem,
    val rowTitle: String,
    val index: Int,
    val rowSlot: Int,
    val sizeBefore: Int,
)
