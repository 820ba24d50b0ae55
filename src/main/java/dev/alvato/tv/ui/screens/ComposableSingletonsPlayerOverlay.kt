/*
 * Builds a single pill-shaped Stop chip as one shared composable lambda with fixed white styling.
 * The chip is a close icon followed by a label, laid out in a padded row.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import dev.alvato.tv.ui.theme.Type

internal object `ComposableSingletons$PlayerOverlayKt` {
  internal val lambda_1: (Composer, Int) -> Any? = composableLambdaInstance(
      -426009694, false) @Composable {
    // The 999 dp corner radius is far beyond half the chip's height, and Compose clamps corners to
    // half the shorter side, so the shape is a full pill. The fill is white at alpha 0x26, about
    // 15 percent, and the 1 dp border is white at alpha 0x33, 20 percent.
    val s=Modifier.background(Color(0x26FFFFFF),RoundedCornerShape(999.dp)).border(1.dp,Color(0x33FFFFFF),RoundedCornerShape(999.dp))
    // Padding is applied after background and border, so the tinted pill extends 14 dp sideways
    // and 8 dp vertically beyond the icon and text.
    val sp=s.padding(horizontal=14.dp, vertical=8.dp)
    Row(modifier=sp, horizontalArrangement=Arrangement.spacedBy(8.dp), verticalAlignment=Alignment.CenterVertically) {
      Icon(modifier=Modifier.size(20.dp), imageVector=Icons.Filled.Close, contentDescription="Stop", tint=Color.White)
      Text(text="Stop", style=Type.meta.copy(color=Color.White, fontSize=16.sp))
    }
  }
}
