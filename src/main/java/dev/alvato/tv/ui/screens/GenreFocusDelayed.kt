/*
 * Calls S2.L_2.b(48L) first, then j0.y_2.a on genreFocus, ignoring any exception from the latter.
 */
package dev.alvato.tv.ui.screens

internal class GenreFocusDelayed(
    private val genreFocus: j0.y_2,
) : suspend (S2.B_2) -> Unit {
    override suspend fun invoke(scope: S2.B_2) {
        S2.L_2.b(48L)
        runCatching { j0.y_2.a(genreFocus) }
    }
}
