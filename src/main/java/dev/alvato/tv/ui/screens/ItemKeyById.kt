/*
 * Gives each list item its id as key and ignores the index.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.data.PlexItem

internal object ItemKeyById {
    @Suppress("UNUSED_PARAMETER")
    operator fun invoke(index: Int, item: PlexItem): Any = item.id
}
