/*
 * Keys each item by its id alone and ignores its index.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.data.PlexItem

internal object ItemKeyFunction : (Int, PlexItem) -> Any {
    override fun invoke(index: Int, item: PlexItem): Any = item.id
}
