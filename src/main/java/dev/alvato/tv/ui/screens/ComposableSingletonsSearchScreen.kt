/*
 * Provides one white microphone icon as a shared composable lambda.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon

internal object `ComposableSingletons$SearchScreenKt` {
  internal val lambda_1: (Composer, Int) -> Any? = composableLambdaInstance(
      600051932, false) @Composable {
    // Padding precedes size, so the glyph is 22 dp inside a 10 dp inset, a 42 dp square footprint.
    // The Voice search description is what accessibility services announce for it.
    Icon(
      modifier = Modifier
          .padding(10.dp)
          .size(22.dp),
      imageVector = Icons.Filled.Mic,
      contentDescription = "Voice search",
      tint = Color.White,
    )
  }
}
