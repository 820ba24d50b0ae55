/*
 * Keeps the Save and Cancel labels as single, capture-free composable lambdas, so callers pass the
 * same instances as content on every recomposition.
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

internal object `ComposableSingletons$CustomizeScreenKt` {
  internal val lambda_1: (Composer, Int) -> Any? = composableLambdaInstance(
      -1860988449, false) @Composable {
    // Both labels use 22 by 12 dp padding, so each is 44 dp wider and 24 dp taller than its text.
    // The two match in height and differ in width only by text length.
    Text(
      text = "Save",
      modifier = Modifier.padding(horizontal = 22.dp, vertical = 12.dp),
      style = Type.meta,
    )
  }

  internal val lambda_2: (Composer, Int) -> Any? = composableLambdaInstance(
      1957731990, false) @Composable {
    Text(
      text = "Cancel",
      modifier = Modifier.padding(horizontal = 22.dp, vertical = 12.dp),
      style = Type.meta,
    )
  }
}
