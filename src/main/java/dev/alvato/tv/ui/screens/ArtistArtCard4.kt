package dev.alvato.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.components.FgType
import dev.alvato.tv.ui.theme.FgGlass

/**
 * Square artwork tile above a title of up to two lines; the focused flag is not read here.
 */
internal class ArtistArtCard4(
    private val item: PlexItem,
    private val path: String,
    private val decodedBlank: MutableState<Boolean>,
) : @Composable (Boolean) -> Unit {
    @Composable
    override fun invoke(focused: Boolean) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // aspectRatio(1f) after fillMaxWidth makes the height equal the width, so the tile
            // stays square at any column width.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(14))
                    .background(FgGlass),
            ) {
                // Marks the artwork as blank once it turns out to decode to nothing
                CheckedArt(path, Modifier.fillMaxSize()) { decodedBlank.value = true }
            }
            Spacer(Modifier.height(8.dp))
            // Long titles stop after two lines with an ellipsis; lineHeight 19.sp overrides the
            // label style's own value.
            Text(
                text = item.title,
                modifier = Modifier.fillMaxWidth(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = FgType.label.copy(lineHeight = 19.sp),
            )
        }
    }
}
