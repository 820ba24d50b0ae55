/*
 * Lays out a column of TrackRow entries for the slice of tracks from start to start + rows, with a
 * spacer sized from gap between consecutive rows. Each row gets a key handler that forwards events
 * to updateCursor and a click action that calls onPlay with the row's index in the full list. Only
 * the row whose absolute position equals currentCursor(cursor) also gets trackFocus attached. Both
 * lambdas are kept in the composer and rebuilt only when the checks on their inputs report a
 * change. When the low bits of changed equal 2 and G() is true, the body is replaced by Y().
 */
package dev.alvato.tv.ui.screens

import Q.t
import dev.alvato.tv.data.PlexItem

/**
 * The constructor values are copied into locals and passed into the cached lambdas; only rows
 * decides how many TrackRow entries appear.
 */
internal class TrackRowsContent(

    private val tracks: List<PlexItem>,

    private val start: Int,

    private val rows: Int,

    private val subcomposeScope: C0.s0_2,

    private val gap: Int,

    private val cursor: Q.g0_2,

    private val rowsHolder: IntArray,

    private val window: Q.g0_2,

    private val jumps: Q.g0_2,

    private val trackFocus: j0.y_2,

    private val onPlay: (Int) -> Unit,

    private val showAlbum: Boolean,

    private val artistToo: Boolean,

    private val dense: Boolean

) : (Q.o_2, Int) -> Unit {

    override operator fun invoke(composer: Q.o_2, changed: Int) {
        if (((changed and 3) == 2).not() || (composer as t).G().not()) {
            val modifier: e0.p_2 =
                w.i0_2.d(
                    e0.m_2.a,
                    1.0f
                )
            val tracks = tracks

            val start = start

            val rows = rows

            val subcomposeScope = subcomposeScope

            val gap = gap

            val cursor = cursor

            val rowsHolder = rowsHolder

            val window = window

            val jumps = jumps

            val trackFocus = trackFocus

            val onPlay = onPlay

            val showAlbum = showAlbum

            val artistToo = artistToo

            val dense = dense

            // Column layout node holding one row per visible track
            val measurePolicy = w.u_2.a(
                w.g_2.c,
                e0.c_2.m,
                composer,
                0
            )
            composer as t
            val keyHash = composer.T.hashCode()
            val localMap = composer.l()
            val materialized = e0.a_2.d(composer, modifier)
            val constructor = E0.h_2.b
            composer.a_3
            composer.i0()
            if (composer.S) {
                composer.k(constructor)
            } else {
                composer.s0()
            }
            Q.u_2.v(E0.h_2.f, composer, measurePolicy)
            Q.u_2.v(E0.h_2.e, composer, localMap)
            Q.u_2.n(composer, keyHash, E0.h_2.g)
            Q.u_2.r(composer, E0.h_2.h)
            Q.u_2.v(E0.h_2.d, composer, materialized)
            composer.e0(16248619)
            // subList requires 0 <= start and start + rows <= tracks.size, or it throws; rows = 0
            // gives an empty list and no rows. For example, start=10 and rows=5 shows tracks 10
            // through 14.
            val iterator = tracks.subList(start, rows + start).iterator()
            var index = 0
            while (iterator.hasNext()) {
                val item = iterator.next()
                val next = index + 1
                // position is the index into the full list, used both for the cursor match and for
                // onPlay; with start=10, the third row (index 2) has position 12.
                val position = start + index
                composer.e0(16250643)
                // Spacer between consecutive rows
                if (index > 0) {
                    // Because the first row is skipped, n rows get n - 1 spacers, so 5 rows have 4
                    // gaps, each of height u0(gap).
                    w.a_2.g(
                        composer,
                        w.i0_2.f(
                            e0.m_2.a,
                            subcomposeScope.u0(gap)
                        )
                    )
                }
                composer.p(false)
                val rowModifier: e0.p_2 = w.i0_2.d(
                    e0.m_2.a,
                    1.0f
                )
                composer.e0(-879184297)
                // The key handler depends only on list-wide values and not on position, so each
                // row's handler is rebuilt only when one of these five checks returns true.
                val keyChanged: Boolean = composer.h(tracks) or composer.f(cursor) or composer.h(rowsHolder) or composer.f(window) or composer.f(jumps)
                var keyHandler = composer.S()
                if (keyChanged || keyHandler === Q.n_2.a) {
                    // Each key event goes to updateCursor with the shared cursor, window and jump
                    // state, and its Boolean result becomes the handler's return value.
                    keyHandler = { event: Any -> updateCursor(cursor, tracks, rowsHolder, window, jumps, event) }
                    composer.p0(keyHandler)
                }
                @Suppress("UNCHECKED_CAST")
                val onKey = keyHandler as (Any) -> Boolean
                composer.p(false)
                // The row under the cursor also carries the focus requester
                val trackModifier: e0.p_2 = w0.c_2.f(rowModifier, onKey)
                    .e(if (position == currentCursor(cursor)) j0.d_2.k(e0.m_2.a, trackFocus) else e0.m_2.a)
                composer.e0(-879193904)
                // position is part of the check, so a row that moves to a new slice offset gets a
                // new click lambda instead of one that still plays its old position.
                val playChanged: Boolean = composer.f(onPlay) or composer.d(position)
                var playAction = composer.S()
                if (playChanged || playAction === Q.n_2.a) {
                    playAction = { onPlay(position) }
                    composer.p0(playAction)
                }
                @Suppress("UNCHECKED_CAST")
                val onClick = playAction as () -> Unit
                composer.p(false)
                // TrackRow receives the absolute position rather than the loop index, so numbering
                // continues across slices; the trailing zeros are passed unchanged.
                TrackRow(position, item, onClick, trackModifier, showAlbum, artistToo, dense, composer, 0, 0)
                index = next
            }
            composer.p(false)
            composer.p(true)
        } else {
            (composer as t).Y()
        }
    }
}
