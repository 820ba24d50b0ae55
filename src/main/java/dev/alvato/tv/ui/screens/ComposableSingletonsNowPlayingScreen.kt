/*
 * Holds a no-lyrics message and a close icon as shared composable lambdas, both drawn in white.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import dev.alvato.tv.ui.theme.Type

internal object `ComposableSingletons$NowPlayingScreenKt` {
  internal val lambda_1: (Composer, Int) -> Any? = composableLambdaInstance(
      -173114148, false) @Composable {
    // copy keeps every attribute of Type.body and replaces only the color with white.
    Text(modifier=Modifier.padding(10.dp), text="No lyrics for this song",
      style=Type.body.copy(color=Color.White))
  }

  internal val lambda_2: (Composer, Int) -> Any? = composableLambdaInstance(
      590628258, false) @Composable {
    // Padding comes before size, so the icon is drawn at 22 dp inside an 8 dp inset, a 38 dp
    // footprint. Because contentDescription is null, accessibility services get no label from the
    // icon itself.
    val js=Modifier.padding(8.dp)
    Icon(modifier=js.size(22.dp), imageVector=Icons.Filled.Close, contentDescription=null, tint=Color.White)
  }
}
