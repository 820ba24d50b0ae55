package dev.alvato.tv.ui

import android.app.SearchManager
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import dev.alvato.tv.Dest
import dev.alvato.tv.MainActivity
import dev.alvato.tv.StandInRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The program as it starts: MainActivity, AlvaToRoot and the view model against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class AlvaToRootTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    @get:Rule(order = 2) val driver = AppDriver(standIn, compose)
    private val app get() = driver.app

    @Test
    fun firstStartShowsACodeAndLinkingItOpensHome() {
        val vm = driver.start()
        driver.await { vm.state.value.pinCode != null }
        val code = vm.state.value.pinCode!!
        compose.onNodeWithText(code.take(4)).assertExists()
        standIn.linkPin(code)
        driver.await { vm.state.value.dest == Dest.Home }
        compose.onNodeWithText(code.take(4)).assertDoesNotExist()
    }

    @Test
    fun savedSessionOpensHomeAndMenuOpensTheReport() {
        val vm = driver.start(signedIn = true)
        assertEquals(Dest.Home, vm.state.value.dest)
        driver.scenario.onActivity { it.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)) }
        driver.await { vm.state.value.dest == Dest.Report }
    }

    @Test
    fun searchIntentOpensSearchWithItsQuery() {
        val search = Intent(Intent.ACTION_SEARCH).setClass(app, MainActivity::class.java).putExtra(SearchManager.QUERY, " orbit ")
        val vm = driver.start(search, signedIn = true)
        driver.await { vm.state.value.dest == Dest.Search && vm.state.value.searchQuery == "orbit" }
    }

    @Test
    fun playLinkOpensDetail() {
        val vm = driver.start(Intent(Intent.ACTION_VIEW, Uri.parse("alvato://play/101?play=0")).setClass(app, MainActivity::class.java), signedIn = true)
        driver.await { vm.state.value.dest == Dest.Detail && vm.state.value.detail?.id == "101" }
    }

    @Test
    fun backAtHomeAsksToExit() {
        val vm = driver.start(signedIn = true)
        driver.await { vm.state.value.dest == Dest.Home }
        // The first Back takes focus to the top of Home; the next one asks to leave.
        driver.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        compose.onNodeWithTag("fgExitDialog").assertDoesNotExist()
        driver.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        compose.onNodeWithTag("fgExitDialog").assertExists()
        assertEquals(Dest.Home, vm.state.value.dest)
    }
}
