/*
 * Handles choosing genre gid: zeroes the shared grid cursor, hands GenreGridReset to filterScope,
 * then passes gid to onGenre.
 */
package dev.alvato.tv.ui.screens

private class GenreClick(
    private val gridCursor: IntArray,
    private val filterScope: S2.B_2,
    private val onGenre: Function1<String?, Unit>,
    private val gid: String,
    private val gridState: z.y_2,
) : Function0<Unit> {
    override fun invoke(): Unit {
        gridCursor[0] = 0
        S2.E_2.m(filterScope, null, null, GenreGridReset(gridState), 3)
        onGenre.invoke(gid)
    }
}
