/*
 * Passes genreFocus to properties.i when showGenres is true, otherwise filterFocus; nothing else
 * is set.
 */
package dev.alvato.tv.ui.screens

private class GenreOrFilterFocusProperties(
    private val showGenres: Boolean,
    private val genreFocus: j0.y_2,
    private val filterFocus: j0.y_2,
) : Function1<j0.r_2, Unit> {
    override fun invoke(properties: j0.r_2): Unit {
        properties.i(if (showGenres) genreFocus else filterFocus)
    }
}
