/*
 * Checks the transcode URLs that DefaultArtResolver builds for the server bound in PlexRepository,
 * along with the placeholder and blank-art helpers used when art is missing.
 */
package dev.alvato.tv.ui

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import dev.alvato.tv.R
import dev.alvato.tv.data.AppPrefs
import dev.alvato.tv.data.PlexRepository
import dev.alvato.tv.ui.screens.isBlankArt
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ArtTest {
    @Test
    fun resolvesArtToTranscodeUrlsOfTheBoundServer() {
        val plex = PlexRepository(OkHttpClient(), AppPrefs(ApplicationProvider.getApplicationContext()))
        val art: ArtResolver = DefaultArtResolver(plex)
        // No server has been set yet, so no URL can be built.
        assertNull(art.model("/library/metadata/7/thumb/1", 360, 540))
        plex.setServer("http://10.0.0.2:32400", "tok")
        // The art path is URL-encoded into url, width and height pass through unchanged, and the
        // token comes last.
        assertEquals(
            "http://10.0.0.2:32400/photo/:/transcode?width=360&height=540&minSize=1&upscale=1" +
                "&url=%2Flibrary%2Fmetadata%2F7%2Fthumb%2F1&X-Plex-Token=tok",
            art.model("/library/metadata/7/thumb/1", width = 360, height = 540),
        )
        // clearLogo art requests PNG format.
        assertTrue((art.model("/library/metadata/7/clearLogo/2", 480, 270) as String).contains("&format=png&"))
        // A blank path gives null.
        assertNull(art.model(" ", 96, 96))
    }

    @Test
    fun picksPlaceholdersAndRejectsBlankArt() {
        assertEquals(R.drawable.noart_vinyl, noArtDrawable(" 42 "))
        assertEquals(R.drawable.noart_silhouette, noArtDrawable(null))
        // The placeholder picked for a given title is the same across calls.
        assertEquals(noArtDrawable("Abbey Road"), noArtDrawable("Abbey Road"))
        val bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888)
        assertTrue(isBlankArt(bitmap))
        bitmap.eraseColor(Color.BLACK)
        assertTrue(isBlankArt(bitmap))
        // A single white pixel in the last corner, (63, 35), is enough to count, so the scan must
        // reach the final pixel.
        bitmap.setPixel(63, 35, Color.WHITE)
        assertFalse(isBlankArt(bitmap))
    }
}
