/*
 * Fallback content for a track row's artwork slot; as a BoxScope extension it runs only inside a
 * Box, which lets the note glyph centre itself with align.
 */
package dev.alvato.tv.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import dev.alvato.tv.ui.NoArtCover

/** Track row artwork fallback: the seeded no-art cover, otherwise a centred note sign. */
@Composable
internal fun BoxScope.FgTrackRowNote(noArtSeed: String?) {
    if (noArtSeed != null) {
        // The cover fills the box, so it needs no alignment.
        NoArtCover(noArtSeed, Modifier.fillMaxSize())
    } else {
        Text(
            text = "\u266a",
            style = FgType.meta,
            modifier = Modifier.align(Alignment.Center),
        )
    }
}
