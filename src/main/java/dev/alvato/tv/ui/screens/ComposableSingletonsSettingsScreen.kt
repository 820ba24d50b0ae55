/*
 * Gathers nine fixed labels as shared composable lambdas in three visual tiers. Two are arrow
 * glyphs with even padding, four are action labels in the meta style, and three are section-style
 * entries with an 8 dp inset.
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

internal object `ComposableSingletons$SettingsScreenKt` {
  internal val lambda_1: (Composer, Int) -> Any? = composableLambdaInstance(
      1504976878, false) @Composable {
    // The arrow glyphs use a single 10 dp padding, so the inset is the same on every side, rather
    // than separate horizontal and vertical values.
    Text(
      text = "↑",
      modifier = Modifier.padding(10.dp),
      style = Type.meta,
    )
  }

  internal val lambda_2: (Composer, Int) -> Any? = composableLambdaInstance(
      707758359, false) @Composable {
    Text(
      text = "↓",
      modifier = Modifier.padding(10.dp),
      style = Type.meta,
    )
  }

  internal val lambda_3: (Composer, Int) -> Any? = composableLambdaInstance(
      -1782541920, false) @Composable {
    // The 14 by 10 dp padding here and on the next label sits between the arrows' even 10 dp and
    // the 18 by 10 dp used further down.
    Text(
      text = "Quality preset",
      modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
      style = Type.meta,
    )
  }

  internal val lambda_4: (Composer, Int) -> Any? = composableLambdaInstance(
      -1398086633, false) @Composable {
    Text(
      text = "Toggle Up Next autoplay",
      modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
      style = Type.meta,
    )
  }

  internal val lambda_5: (Composer, Int) -> Any? = composableLambdaInstance(
      2046939947, false) @Composable {
    // Type.section replaces Type.meta for this label and the next two, each with an 8 dp inset on
    // every side.
    Text(
      text = "Customize Home & menu",
      modifier = Modifier.padding(8.dp),
      style = Type.section,
    )
  }

  internal val lambda_6: (Composer, Int) -> Any? = composableLambdaInstance(
      1004698634, false) @Composable {
    Text(
      text = "Support / Report",
      modifier = Modifier.padding(8.dp),
      style = Type.section,
    )
  }

  internal val lambda_7: (Composer, Int) -> Any? = composableLambdaInstance(
      -37542679, false) @Composable {
    Text(
      text = "Sign out",
      modifier = Modifier.padding(8.dp),
      style = Type.section,
    )
  }

  internal val lambda_8: (Composer, Int) -> Any? = composableLambdaInstance(
      -1656539876, false) @Composable {
    // Same text, padding and style as the matching label in the About screen singletons. The two
    // are separate instances with their own keys, so editing one leaves the other unchanged.
    Text(
      text = "Check for updates",
      modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp),
      style = Type.meta,
    )
  }

  internal val lambda_9: (Composer, Int) -> Any? = composableLambdaInstance(
      -1272084589, false) @Composable {
    Text(
      text = "Donate with PayPal: send to donate@developer.example",
      modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp),
      style = Type.meta,
    )
  }
}
