/*
 * Exercises Settings, Customize Home, About, Report and sign out through the app against the
 * StandIn server, checking both the screens and what app.prefs has saved. click sends OnClick to
 * the i-th node with a given text, and open navigates with vm.go and then waits for the
 * destination and an idle UI. Changes are awaited in the preference store, not only on screen,
 * because Home and a relaunch read from there. manifest swaps the update manifest, which the
 * server reads at each request.
 */
package dev.alvato.tv.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.core.content.FileProvider
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.Dest
import dev.alvato.tv.StandInRule
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Settings, About, Report and sign out through AlvaToRoot and the view model against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SettingsTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    @get:Rule(order = 2) val driver = AppDriver(standIn, compose)
    private val app get() = driver.app

    /** FileProvider keeps each authority's roots in a static cache, which would still hold another test's cache dir. */
    @Before @After
    fun forgetFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    private fun click(text: String, i: Int = 0) {
        // The click is sent as a semantics action; i picks among nodes that share a text, such as
        // the per-row "Shown" toggles.
        compose.onAllNodesWithText(text)[i].performSemanticsAction(SemanticsActions.OnClick)
        driver.await { true }
    }

    private fun open(vm: AppViewModel, dest: Dest) {
        vm.go(dest)
        driver.await { vm.state.value.dest == dest }
        compose.waitForIdle()
    }

    /**
     * Titles of the home rows whose cw flag is off, in their shown order.
     */
    private fun rowTitles(vm: AppViewModel) = vm.state.value.homeRows.filter { !it.cw }.map { it.title }

    /** Offers [versionCode] as the stand-in's update manifest. */
    private fun manifest(versionCode: Int) {
        standIn.server.updateFile = Files.createTempFile("update", ".json")
        // versionName is derived from the code: 36 gives 1.0.3, which About shows, and 35 gives
        // 1.0.2. The apk route serves a package only if this text contains "/alvato-tv-1.0.3.apk"
        // followed by a quote, which the apkUrl supplies.
        Files.writeString(standIn.server.updateFile, """{"version": {"versionCode": $versionCode, "versionName": "1.0.${versionCode - 33}",
            "apkUrl": "https://updates.example/tv/alvato-tv-1.0.3.apk"}}""")
    }

    @Test
    fun movingAndHidingARowChangesHome() {
        val vm = driver.start(signedIn = true)
        // Waits for at least three library rows, since the test moves the first two and hides the
        // third.
        driver.await { !vm.state.value.loading && rowTitles(vm).size >= 3 }
        val before = rowTitles(vm)
        open(vm, Dest.Settings)
        // Settings reads the saved layout as it opens; a move made before that read lands would be overwritten.
        driver.await { vm.state.value.homeRowOrder.size == 3 }
        val keys = vm.state.value.homeOrder.map { it.first }
        // The saved layout is what Home reloads from, so each change is awaited in the store.
        click("↓")                 // the first row moves below the second
        driver.await { runBlocking { app.prefs.homeLibraryOrder().take(2) == listOf(keys[1], keys[0]) } }
        click("Shown", 2)          // the third row is hidden
        driver.await { runBlocking { app.prefs.homeHidden() == setOf(keys[2]) && app.prefs.homeLibraryOrder().take(2) == listOf(keys[1], keys[0]) } }
        vm.goHome()
        // After the reload, Home shows the first two rows swapped and the third gone.
        driver.await { rowTitles(vm).take(2) == listOf(before[1], before[0]) && before[2] !in rowTitles(vm) }
    }

    @Test
    fun customizeSaveShowsInSettings() {
        val vm = driver.start(signedIn = true)
        open(vm, Dest.Settings)
        click("Customize Home")
        driver.await { vm.state.value.dest == Dest.Customize && vm.state.value.homeRowOrder.size == 3 }
        click("On Home")           // the first row is hidden
        click("Save")
        driver.await { vm.state.value.dest == Dest.Home }
        // The hidden set holds exactly the first row in homeRowOrder, the one that "On Home"
        // toggled.
        assertEquals(setOf(vm.state.value.homeRowOrder.first()), vm.state.value.homeHidden)
        open(vm, Dest.Settings)
        // Settings marks exactly one row Hidden: the one saved from Customize.
        compose.onAllNodesWithText("Hidden").assertCountEquals(1)
    }

    @Test
    fun qualityAndAutoplayPersistAcrossARestart() {
        val vm = driver.start(signedIn = true)
        open(vm, Dest.Settings)
        click("Quality preset")
        click("Toggle Up Next autoplay")
        driver.await { runBlocking { app.prefs.playQualityId() == "20mbps" && !app.prefs.autoplayNext() } }
        // Closing the scenario and launching again gives a new activity, so the values read back
        // come from storage.
        driver.scenario.close()
        assertEquals(Dest.Home, driver.launch().state.value.dest)
        assertEquals("20mbps", runBlocking { app.prefs.playQualityId() })
        assertFalse(runBlocking { app.prefs.autoplayNext() })
    }

    @Test
    fun aboutOffersANewerBuildAndDownloadsIt() {
        manifest(35)               // the check at start finds this build's own version
        val vm = driver.start(signedIn = true)
        open(vm, Dest.About)
        click("Check for Updates")
        // The latest-version toast and a null updateAvailable show that 35 counts as current.
        driver.await { ShadowToast.getTextOfLatestToast() == "This is the latest version." }
        assertNull(vm.state.value.updateAvailable)

        // 36 is newer, so the same check now offers 1.0.3.
        manifest(36)
        click("Check for Updates")
        driver.await { vm.state.value.updateAvailable != null }
        compose.onNodeWithText("Update available: 1.0.3").assertExists()
        click("Update now")
        // The install activity starts once the download is done; progress then reads 1, and the
        // intent carries the package-archive MIME type.
        driver.await { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(1f, vm.state.value.updateProgress)
        assertEquals("application/vnd.android.package-archive", shadowOf(app).nextStartedActivity.type)
    }

    @Test
    fun reportShowsQrPagesAndPagesOn() {
        val vm = driver.start(signedIn = true)
        driver.await { rowTitles(vm).isNotEmpty() }
        open(vm, Dest.Report)
        compose.onNodeWithContentDescription("Diagnostic QR").assertExists()
        // Matched as a substring because the total page count is left open.
        compose.onNodeWithText("QR page 1 of ", substring = true).assertExists()
        click("Next page")
        compose.onNodeWithText("QR page 2 of ", substring = true).assertExists()
        compose.onNodeWithText("Preview (page 2)").assertExists()
    }

    @Test
    fun signOutLandsOnSignInWithTheTokenGone() {
        val vm = driver.start(signedIn = true)
        open(vm, Dest.Settings)
        click("Sign out")
        // A non-null pinCode shows that sign-in has already requested a new PIN.
        driver.await { vm.state.value.dest == Dest.SignIn && vm.state.value.pinCode != null }
        compose.onNodeWithText("On your phone, open plex.tv/link and enter this code").assertExists()
        // Sign out leaves an empty token in prefs.
        assertEquals("", runBlocking { app.prefs.token() })
    }
}
