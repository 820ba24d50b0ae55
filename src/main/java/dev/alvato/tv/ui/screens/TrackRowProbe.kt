/*
 * Renders one TrackRow from a fixed placeholder PlexItem inside its own layout node, so the row
 * can be composed without real data. Only the album and density flags come from outside; the
 * index, click action and other TrackRow arguments are fixed. Two values are read back from the
 * composer and stored only on the first pass, so later passes reuse the same lambda instances. The
 * whole body is skipped in favour of Y() under the same check that TrackRowsContent uses.
 */
package dev.alvato.tv.ui.screens

import Q.t
import dev.alvato.tv.data.PlexItem

internal class TrackRowProbe(
    private val showAlbum: Boolean,
    private val dense: Boolean,
) : (Q.o_2, Int) -> Unit {

    override operator fun invoke(composer: Q.o_2, changed: Int) {
        // The body runs unless the low two bits of changed equal 2 and G() returns true; for
        // example changed=6 gives 6 and 3 = 2, so G() decides, while changed=5 gives 1 and always
        // runs the body.
        if (((changed and 3) == 2).not() || (composer as t).G().not()) {
            composer as t
            composer.e0(288008931)
            var semantics = composer.S()
            // A new no-op semantics lambda is built only when S() returns the Q.n_2.a object
            // itself, and is then stored with p0, so later passes get back the stored instance.
            if (semantics === Q.n_2.a) {
                semantics = { _: M0.A_2 -> }
                composer.p0(semantics)
            }
            @Suppress("UNCHECKED_CAST")
            val properties = semantics as (M0.A_2) -> Unit
            composer.p(false)

            // Semantics are cleared so the probe row stays invisible to accessibility
            val modifier = M0.c_2(properties)
            val showAlbum = showAlbum
            val dense = dense
            val measurePolicy = w.m_2.d(e0.c_2.a, false)
            val keyHash = composer.T.hashCode()
            val localMap = composer.l()
            val materialized = e0.a_2.d(composer, modifier)
            val constructor = E0.h_2.b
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
            // artUrl is set only when showAlbum is true, so the art value and the showAlbum flag
            // passed to TrackRow always agree; the other fields are fixed sample values.
            val probe = PlexItem(
                ratingKey = "probe",
                type = "track",
                title = "Title",
                grandparentTitle = "Artist",
                parentTitle = "Album",
                artUrl = if (showAlbum) "probe" else null,
                durationSeconds = 61.0,
            )
            composer.e0(16192418)
            var onClick = composer.S()
            // Same store-once pattern as the semantics lambda, giving TrackRow a stable click
            // action that does nothing.
            if (onClick === Q.n_2.a) {
                onClick = {}
                composer.p0(onClick)
            }
            @Suppress("UNCHECKED_CAST")
            val value3 = onClick as () -> Unit
            composer.p(false)

            // The probe uses index 0, a null modifier and artistToo false; 390 and 40 are passed
            // through unchanged.
            TrackRow(

                0,

                probe,

                value3,

                null,

                showAlbum,

                false,

                dense,

                composer,

                390,

                40
            )
            composer.p(true)
        } else {
            (composer as t).Y()
        }
    }
}
