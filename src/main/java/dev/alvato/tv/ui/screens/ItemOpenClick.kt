/*
 * Click callback that forwards the captured non-null item to onOpen, whose parameter also accepts
 * null.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.data.PlexItem

private class ItemOpenClick(
    private val onOpen: Function1<PlexItem?, Unit>,
    private val item: PlexItem,
) : Function0<Unit> {
    override fun invoke(): Unit {
        onOpen.invoke(item)
    }
}
