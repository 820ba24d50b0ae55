package dev.alvato.tv.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Process-wide cache of blurred backdrop bitmaps, keyed by source URL or local key,
 * so every screen paints the identical blurred bitmap.
 */
object BackdropBlurCache {
    /**
     * Entries are never evicted, and radius is not part of the key, so the first radius used for a
     * key sticks.
     */
    private val cache =
        ConcurrentHashMap<String, Bitmap>()

    suspend fun obtain(context: Context, url: String?, radius: Int = 12): Bitmap? {
        if (url.isNullOrBlank()) return null
        cache[url]?.let { return it }
        return withContext(Dispatchers.IO) {
            // This is checked again after the dispatcher switch, since another caller may have
            // filled the entry; two callers can still both decode, and the last write wins.
            cache[url]?.let { return@withContext it }
            val request = ImageRequest.Builder(context)
                .data(url)
                .allowHardware(false)
                .build()
            val decoded =
                (context.imageLoader.execute(request) as? SuccessResult)
                    ?.drawable
                    ?.let { (it as? BitmapDrawable)?.bitmap }
                    ?: return@withContext null
            val frosted = StackBlur.blur(StackBlur.downscale(decoded, 96), radius)
            cache[url] = frosted
            frosted
        }
    }

    fun putLocal(key: String, src: Bitmap, radius: Int = 12): Bitmap {
        cache[key]?.let { return it }
        val frosted = StackBlur.blur(StackBlur.downscale(src, 96), radius)
        cache[key] = frosted
        return frosted
    }

    fun get(key: String): Bitmap? = cache[key]
}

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
