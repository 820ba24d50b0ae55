package dev.alvato.tv.ui.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import dev.alvato.tv.ui.NoArtCover

/**
 * Card artwork fallback: the seeded no-art cover, otherwise the [placeholder] text
 * or the upper-cased first letter of [title].
 */
@Composable
internal fun FgArtCardPlaceholder(
    noArtSeed: String?,
    placeholder: String?,
    title: String,
) {
    // The seed takes priority over the placeholder and the title.
    if (noArtSeed != null) {
        NoArtCover(noArtSeed, Modifier.fillMaxSize())
    } else {
        // A blank title gives an empty string, so no letter is shown.
        Text(
            text = placeholder ?: title.trim().take(1).uppercase(),
            style = FgType.display.copy(color = FgInk.sub, fontSize = 44.sp),
        )
    }
}
