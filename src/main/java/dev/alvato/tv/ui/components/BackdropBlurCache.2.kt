package dev.alvato.tv.ui.components

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * Blurred backdrop from [BackdropBlurCache]. A supplied [bitmap] is stored under [url],
 * or under a key built from its hash code when there is no url. Without a bitmap the
 * image for [url] is obtained from the cache.
 */
@Composable
fun rememberBlurredBackdrop(url: String?, bitmap: Bitmap? = null): Bitmap? {
    val context = LocalContext.current
    val bmp =
        remember(url, bitmap) { mutableStateOf(null as Bitmap?) }
    // A change to either key cancels the running lookup and starts a new one.
    LaunchedEffect(url, bitmap) {
        bmp.value =
            if (bitmap != null) {
                // Without a url, two bitmaps with the same hash code share one cache key.
                BackdropBlurCache.putLocal(
                    url ?: "local-${bitmap.hashCode()}",
                    bitmap,
                )
            } else {
                BackdropBlurCache.obtain(context, url)
            }
    }
    // Null until the effect completes.
    return bmp.value
}
