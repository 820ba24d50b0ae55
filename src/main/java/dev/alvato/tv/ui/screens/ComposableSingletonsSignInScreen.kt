/*
 * Holds two section-style labels as shared composable lambdas, with the widest padding among these
 * screens.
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

internal object `ComposableSingletons$SignInScreenKt` {
  internal val lambda_1: (Composer, Int) -> Any? = composableLambdaInstance(
      786044020, false) @Composable {
    // 24 by 14 dp padding adds 48 dp of width and 28 dp of height to the text. The label below
    // uses the same values, so both match in height.
    Text(
      text = "Get new code",
      modifier = Modifier.padding(horizontal = 24.dp, vertical = 14.dp),
      style = Type.section,
    )
  }

  internal val lambda_2: (Composer, Int) -> Any? = composableLambdaInstance(
      -569268913, false) @Composable {
    Text(
      text = "Demo glass UI",
      modifier = Modifier.padding(horizontal = 24.dp, vertical = 14.dp),
      style = Type.section,
    )
  }
}
