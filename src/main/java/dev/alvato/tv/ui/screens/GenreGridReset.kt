/*
 * Matches FilterGridReset: calls z.y_2.i(gridState, 0) and swallows any exception.
 */
package dev.alvato.tv.ui.screens

internal class GenreGridReset(
    private val gridState: z.y_2,
) : suspend (S2.B_2) -> Unit {
    override suspend fun invoke(scope: S2.B_2) {
        runCatching { z.y_2.i(gridState, 0) }
    }
}
