package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import dev.alvato.tv.ui.NoArtCover

/**
 * Cover shown in the mini player pill when no artwork can be loaded.
 */
internal class MiniPillCoverLambda(
    private val noArtSeed: String?,
    private val title: String
) {
    @Composable
    operator fun invoke() {
        // Without a seed, the title picks the cover, so the same title always gets the same
        // placeholder.
        val seed = noArtSeed ?: title
        NoArtCover(seed, Modifier.fillMaxSize())
    }
}
