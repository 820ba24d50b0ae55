/*
 * Supplies three stateless content pieces as shared composable lambdas: a filler item for a lazy
 * list and two text labels, Update now and Later.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import dev.alvato.tv.ui.theme.Type

internal object `ComposableSingletons$HomeScreenKt` {
  /**
   * Takes the LazyItemScope as its first argument because fillParentMaxHeight is a member of that
   * scope, and with(item) makes the scope the receiver. The Spacer then takes the full viewport
   * height of the list rather than the height of its own content.
   */
  internal val lambda_1: (LazyItemScope, Composer, Int) -> Any? = composableLambdaInstance(
      1860332974, false) @Composable { item: LazyItemScope ->
    Spacer(modifier = with(item) { Modifier.fillParentMaxHeight() })
  }

  internal val lambda_2: (Composer, Int) -> Any? = composableLambdaInstance(
      -1640716571, false) @Composable {
    // Uses the same 22 by 12 dp padding as the Later label below, so both labels have the same
    // height.
    Text(
      text = "Update now",
      modifier = Modifier.padding(horizontal = 22.dp, vertical = 12.dp),
      style = Type.meta,
    )
  }

  internal val lambda_3: (Composer, Int) -> Any? = composableLambdaInstance(
      1148616924, false) @Composable {
    Text(
      text = "Later",
      modifier = Modifier.padding(horizontal = 22.dp, vertical = 12.dp),
      style = Type.meta,
    )
  }
}
