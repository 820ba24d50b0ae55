/*
 * Provides three BoxScope content lambdas with fixed messages in the body style. Two are
 * empty-state texts that fill the available area, and one is a demo-mode notice anchored to the
 * top-left.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import dev.alvato.tv.ui.theme.Type

internal object `ComposableSingletons$LiveScreenKt` {
  /**
   * The BoxScope receiver is accepted but unused, since the inner Box does its own alignment.
   * fillMaxSize comes before padding, so the 18 dp inset is taken from the full area, and
   * CenterStart puts the text at the vertical middle of the left edge.
   */
  internal val lambda_1: (BoxScope, Composer, Int) -> Any? = composableLambdaInstance(
      -1325709764, false) @Composable { _: BoxScope ->
    Box(
      modifier = Modifier.fillMaxSize().padding(18.dp),
      contentAlignment = Alignment.CenterStart,
    ) {
      Text(text = "No recordings yet.", style = Type.body)
    }
  }

  internal val lambda_2: (BoxScope, Composer, Int) -> Any? = composableLambdaInstance(
      -358427405, false) @Composable { _: BoxScope ->
    Box(
      modifier = Modifier.fillMaxSize().padding(18.dp),
      contentAlignment = Alignment.CenterStart,
    ) {
      Text(text = "Nothing scheduled.", style = Type.body)
    }
  }

  /**
   * Unlike the two lambdas above, this Box has no fillMaxSize. It wraps the text plus 18 dp on
   * each side, and TopStart places the text at the top-left inside that inset.
   */
  internal val lambda_3: (BoxScope, Composer, Int) -> Any? = composableLambdaInstance(
      1751448245, false) @Composable { _: BoxScope ->
    Box(
      modifier = Modifier.padding(18.dp),
      contentAlignment = Alignment.TopStart,
    ) {
      Text(text = "Demo mode — Live TV requires a signed-in Plex DVR.", style = Type.body)
    }
  }
}
