/*
 * Calls z.y_2.i with gridState and 0, discarding any exception it throws.
 */
package dev.alvato.tv.ui.screens

internal class FilterGridReset(
    private val gridState: z.y_2,
) : suspend (S2.B_2) -> Unit {
    override suspend fun invoke(scope: S2.B_2) {
        runCatching { z.y_2.i(gridState, 0) }
    }
}
