package dev.alvato.tv.ui

import android.app.SearchManager
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import dev.alvato.tv.Dest
import dev.alvato.tv.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The program as it starts: MainActivity, AlvaToRoot and the view model against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AlvaToRootTest : AppRun() {
    @Test
    fun firstStartShowsACodeAndLinkingItOpensHome() {
        val vm = start()
        await { vm.state.value.pinCode != null }
        val code = vm.state.value.pinCode!!
        compose.onNodeWithText(code.take(4)).assertExists()
        standIn.linkPin(code)
        await { vm.state.value.dest == Dest.Home }
        compose.onNodeWithText(code.take(4)).assertDoesNotExist()
    }

    @Test
    fun savedSessionOpensHomeAndMenuOpensTheReport() {
        val vm = start(signedIn = true)
        assertEquals(Dest.Home, vm.state.value.dest)
        scenario.onActivity { it.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)) }
        await { vm.state.value.dest == Dest.Report }
    }

    @Test
    fun searchIntentOpensSearchWithItsQuery() {
        val search = Intent(Intent.ACTION_SEARCH).setClass(app, MainActivity::class.java).putExtra(SearchManager.QUERY, " orbit ")
        val vm = start(search, signedIn = true)
        await { vm.state.value.dest == Dest.Search && vm.state.value.searchQuery == "orbit" }
    }

    @Test
    fun playLinkOpensDetail() {
        val vm = start(Intent(Intent.ACTION_VIEW, Uri.parse("alvato://play/101?play=0")).setClass(app, MainActivity::class.java), signedIn = true)
        await { vm.state.value.dest == Dest.Detail && vm.state.value.detail?.id == "101" }
    }

    @Test
    fun backAtHomeAsksToExit() {
        val vm = start(signedIn = true)
        await { vm.state.value.dest == Dest.Home }
        // The first Back takes focus to the top of Home; the next one asks to leave.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        compose.onNodeWithTag("fgExitDialog").assertDoesNotExist()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        compose.onNodeWithTag("fgExitDialog").assertExists()
        assertEquals(Dest.Home, vm.state.value.dest)
    }
}
