/*
 * Keeps the two text labels, Prev QR and Next QR, as shared, capture-free composable lambdas
 * reused on every composition.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import dev.alvato.tv.ui.theme.Type

internal object `ComposableSingletons$ReportScreenKt` {
  internal val lambda_1: (Composer, Int) -> Any? = composableLambdaInstance(
      -568734756, false) @Composable {
    // Both labels use 16 by 10 dp padding, adding 32 dp of width and 20 dp of height to the text,
    // so the pair stays the same height.
    Text(
      text = "Prev QR",
      modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
      style = Type.meta,
    )
  }

  internal val lambda_2: (Composer, Int) -> Any? = composableLambdaInstance(
      -1531430971, false) @Composable {
    Text(
      text = "Next QR",
      modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
      style = Type.meta,
    )
  }
}
