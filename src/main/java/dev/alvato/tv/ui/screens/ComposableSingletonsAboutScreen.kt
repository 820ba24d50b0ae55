/*
 * Holds two fixed text labels as composable lambdas built once with composableLambdaInstance, so
 * every reference reuses the same objects. Each lambda takes the Composer and a changed-flags int
 * and captures nothing.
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

internal object `ComposableSingletons$AboutScreenKt` {
  internal val lambda_1: (Composer, Int) -> Any? = composableLambdaInstance(
      1552410030, false) @Composable {
    // Horizontal 18 dp and vertical 10 dp padding add 36 dp of width and 20 dp of height around
    // the text.
    Text(
      text = "Donate with PayPal: send to donate@developer.example",
      modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp),
      style = Type.meta,
    )
  }

  internal val lambda_2: (Composer, Int) -> Any? = composableLambdaInstance(
      1571598629, false) @Composable {
    Text(
      text = "Check for updates",
      modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp),
      style = Type.meta,
    )
  }
}
