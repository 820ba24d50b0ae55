/*
 * Binds one item to onOpen so that a click callback needs no arguments.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.data.PlexItem

internal class OpenItemAction(private val onOpen: ((PlexItem) -> Unit), private val item: PlexItem) :
    () -> Unit {
    override fun invoke() = onOpen(item)
}
