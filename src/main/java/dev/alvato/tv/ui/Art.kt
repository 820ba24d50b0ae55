/*
 * Renders artwork through the resolver supplied by LocalArt, which maps a path and size to an
 * image model. A Bitmap model is drawn directly, a null model draws nothing, and any other model
 * is loaded asynchronously with Coil. FgCoverImage tries a list of candidate paths in turn, moving
 * on when a path resolves to null, fails to load or looks blank, and shows caller content once
 * none remain. NoArtCover picks one of two placeholder drawables deterministically from a path.
 */
package dev.alvato.tv.ui

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import coil.compose.AsyncImage
import coil.request.ImageRequest
import dev.alvato.tv.R
import dev.alvato.tv.ui.screens.isBlankArt

/** Resolves artwork paths to image models; the default resolver resolves nothing. */
val LocalArt = staticCompositionLocalOf<ArtResolver> { ArtResolver { _, _, _ -> null } }

val MusicTypes = setOf("artist", "album", "track", "playlist")

@Composable
fun FgAsyncImage(
    path: String?,
    width: Int,
    height: Int,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    contentScale: ContentScale = ContentScale.Crop,
) {
    // Keying on path and size discards the previous image node and its load state whenever any of
    // them changes, instead of reusing it for the new art.
    key(path, width, height) {
        val model = LocalArt.current.model(path, width, height)
        when (model) {
            null -> Unit
            is Bitmap -> Image(
                bitmap = model.asImageBitmap(),
                contentDescription = contentDescription,
                modifier = modifier,
                contentScale = contentScale,
            )
            else -> AsyncImage(
                model = model,
                contentDescription = contentDescription,
                modifier = modifier,
                contentScale = contentScale,
            )
        }
    }
}

@Composable
fun FgCoverImage(
    paths: List<String?>,
    width: Int,
    height: Int,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    content: @Composable () -> Unit = {},
) {
    // Nulls, blank strings and duplicates are dropped so each distinct path is tried once, e.g.
    // ["a", null, " ", "a", "b"] becomes ["a", "b"].
    val usable = remember(paths) { paths.filterNotNull().filter { it.isNotBlank() }.distinct() }

    // Index of the candidate being tried; advanced whenever one yields no usable art.
    var idx by remember(usable) { mutableIntStateOf(0) }
    // Once idx passes the last candidate, getOrNull yields null, which routes to the caller's
    // fallback content; a new usable list resets idx to 0.
    val path = usable.getOrNull(idx)
    if (path == null) {
        content()
        return
    }
    val model = LocalArt.current.model(path, width, height)
    key(path, width, height) {
        when {
            // The increment runs in an effect keyed by path, so it happens once after composition
            // rather than during it, and the state change recomposes with the next candidate.
            model == null -> LaunchedEffect(path) { idx++ }
            model is Bitmap -> if (isBlankArt(model)) {
                LaunchedEffect(path) { idx++ }
            } else {
                Image(
                    bitmap = model.asImageBitmap(),
                    contentDescription = null,
                    modifier = modifier,
                    contentScale = contentScale,
                )
            }
            else -> {
                // Software bitmaps, so a loaded result can be checked for blankness.
                val request = ImageRequest.Builder(LocalContext.current)
                    .data(model)
                    .allowHardware(false)
                    .build()
                AsyncImage(
                    model = request,
                    contentDescription = null,
                    modifier = modifier,
                    contentScale = contentScale,
                    onSuccess = { ok ->
                        val bitmap = (ok.result.drawable as? BitmapDrawable)?.bitmap
                        if (bitmap != null && isBlankArt(bitmap)) {
                            // A blank loaded image counts as no art; results that are not
                            // BitmapDrawable give a null bitmap and are kept as shown.
                            idx++
                        }
                    },
                    onError = { idx++ },
                )
            }
        }
    }
}

@Composable
fun NoArtCover(
    path: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
) {
    val drawable = noArtDrawable(path)
    Image(
        painter = painterResource(drawable),
        contentDescription = null,
        modifier = modifier.then(
            Modifier.semantics {
                // The tag exposes which placeholder was chosen, and it follows the same choice
                // made by noArtDrawable.
                testTag = if (drawable == R.drawable.noart_vinyl) "fgNoArtVinyl" else "fgNoArtSilhouette"
            },
        ),
        contentScale = contentScale,
    )
}

/** Picks a placeholder drawable stably from the trimmed text: its numeric value, else a string hash. */
fun noArtDrawable(path: String?): Int {
    val text = path?.trim()?.toString() ?: ""
    // Numeric text uses its own value, so "42" is even and gives vinyl. Other text gets a rolling
    // hash seeded with 17 and multiplied by 31 per character; it may wrap on overflow, which is
    // harmless since only parity is used. A null or blank path has no numeric value and no
    // characters, so its hash stays 17 and it gets the silhouette.
    val hash = text.toLongOrNull() ?: run {
        var value = 17L
        for (i in text.indices) {
            value = value * 31 + text[i].code
        }
        value
    }
    // floorMod keeps the parity test right for negative hashes: floorMod(-3, 2) is 1, where -3 % 2
    // would be -1.
    return if (Math.floorMod(hash, 2L) == 0L) R.drawable.noart_vinyl else R.drawable.noart_silhouette
}

/**
 * Only models the resolver returns as ready Bitmaps come back; any model that would need
 * asynchronous loading yields null.
 */
@Composable
fun rememberArtBitmap(path: String?, width: Int = 96, height: Int = 54): Bitmap? =
    LocalArt.current.model(path, width, height) as? Bitmap
