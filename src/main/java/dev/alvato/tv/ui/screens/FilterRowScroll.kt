/*
 * Passes filterRow and the chip index to y.y_2.f; failures propagate, unlike in the grid resets.
 */
package dev.alvato.tv.ui.screens

internal class FilterRowScroll(
    private val filterRow: y.y_2,
    private val index: Int,
) : suspend (S2.B_2) -> Unit {
    override suspend fun invoke(scope: S2.B_2) {
        y.y_2.f(filterRow, index)
    }
}
