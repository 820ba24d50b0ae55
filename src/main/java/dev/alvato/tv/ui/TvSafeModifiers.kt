/*
 * Supplies the current ScreenArea through a composition local and offers Modifier helpers that pad
 * content by TvSafe's insets plus an optional extra.
 */
@file:JvmName("TvSafeKt")

package dev.alvato.tv.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Defaults to STANDARD when nothing is provided; being static, a new value recomposes the whole
 * subtree below the provider.
 */
val LocalScreenArea = staticCompositionLocalOf { ScreenArea.STANDARD }

@Composable
fun Modifier.tvSafePadding(
    horizontalExtra: Dp = 0.dp,
    verticalExtra: Dp = 0.dp,
): Modifier {
    // Each extra is added on top of the computed inset, so horizontalExtra widens both the left
    // and right edges.
    return padding(
        horizontal = TvSafe.horizontal() + horizontalExtra,
        vertical = TvSafe.vertical() + verticalExtra,
    )
}

@Composable
fun Modifier.tvSafeHorizontal(extra: Dp = 0.dp): Modifier {
    // Only the left and right edges are padded.
    return padding(horizontal = TvSafe.horizontal() + extra)
}

@Composable
fun Modifier.tvSafeVertical(extra: Dp = 0.dp): Modifier {
    return padding(vertical = TvSafe.vertical() + extra)
}
