/*
 * Draws the no-art placeholder cover, seeded by noArtSeed when present and by title otherwise.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.runtime.Composable
import dev.alvato.tv.ui.NoArtCover

internal class FullScreenNoArtCoverLambda(
    private val noArtSeed: String?,
    private val title: String,
) {

    @Composable
    operator fun invoke() {
        NoArtCover(noArtSeed ?: title, w.i0_2.c)
    }
}
