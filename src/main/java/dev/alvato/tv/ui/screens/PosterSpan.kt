/*
 * Adapts a span function written with a LazyGridItemSpanScope receiver into a plain two-argument
 * function. The scope becomes the receiver, and the PlexItem at the index is looked up and passed
 * along, so each span decision can see its item.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import dev.alvato.tv.data.PlexItem

private class PosterSpan(
    private val span: LazyGridItemSpanScope.(Int, PlexItem) -> GridItemSpan,
    private val items: List<PlexItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An index past the end of items throws before span is called.
     */
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(scope, index, items[index])
}
