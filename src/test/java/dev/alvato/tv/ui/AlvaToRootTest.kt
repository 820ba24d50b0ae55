package dev.alvato.tv.ui

import android.app.SearchManager
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import org.junit.Assert.assertFalse
import okhttp3.Request
import dev.alvato.tv.ui.screens.TopBarTestTag
import dev.alvato.tv.ui.screens.CwMenuTestTag
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.input.key.Key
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

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun homeShowsServerRowsAndEnterOnACardOpensIt() {
        val vm = start(signedIn = true)
        await { vm.state.value.homeRows.size >= 2 }
        compose.onNodeWithText("Continue Watching").assertExists()
        compose.onNodeWithText("Recently Added", substring = true).assertExists()
        val card = compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasScrollAction()))[0]
        card.performSemanticsAction(SemanticsActions.RequestFocus)
        card.performKeyInput { pressKey(Key.Enter) }
        await { vm.state.value.dest != Dest.Home }
    }

    @Test
    fun removeFromContinueWatchingThroughTheCardMenu() {
        val vm = start(signedIn = true)
        await { vm.state.value.homeRows.isNotEmpty() }
        val before = vm.state.value.homeRows.first().items
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasScrollAction()))[0].performTouchInput { longClick() }
        compose.onNodeWithTag(CwMenuTestTag).assertExists()
        compose.onNodeWithText("Remove").performClick()
        await { vm.state.value.homeRows.first().items.none { it.id == before[0].id } }
        compose.onNodeWithTag(CwMenuTestTag).assertDoesNotExist()
        val listed = standIn.http.newCall(Request.Builder().url("${standIn.server.base}/hubs/continueWatching?X-Plex-Token=${standIn.server.accessToken}").build()).execute().use { it.body!!.string() }
        assertFalse(listed.contains("\"ratingKey\":\"${before[0].id}\""))
    }

    @Test
    fun eachTopBarEntryOpensItsDestination() {
        val vm = start(signedIn = true)
        await { vm.state.value.homeRows.isNotEmpty() }
        compose.onNode(hasTestTag(TopBarTestTag)).assertExists()
        compose.onNode(SemanticsMatcher("the clock") { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex("\\d{1,2}:\\d{2} [AP]M").matches(it.text) } }).assertExists()
        for ((label, dest) in listOf("Search" to Dest.Search, "Movies" to Dest.Library, "TV Shows" to Dest.Library, "Live TV" to Dest.Live,
            "Music" to Dest.Music, "Settings" to Dest.Settings, "Profile" to Dest.About)) {
            compose.onNode((hasContentDescription(label) or hasText(label)) and hasClickAction() and hasAnyAncestor(hasTestTag(TopBarTestTag))).performClick()
            await { vm.state.value.dest == dest }
            scenario.onActivity { vm.goHome() }
            await { vm.state.value.dest == Dest.Home }
        }
        compose.onNode(hasText("Home") and hasClickAction()).performClick()
        await { vm.homeScrollTop.value > 0 }
    }

    @Test
    fun serverErrorShowsTheErrorPanelAndRetryReloads() {
        standIn.server.down = true
        val vm = start(signedIn = true)
        await { vm.state.value.error != null }
        standIn.server.down = false
        compose.onNodeWithText("Retry").performClick()
        await { vm.state.value.homeRows.isNotEmpty() }
        compose.onNodeWithText("Retry").assertDoesNotExist()
    }
}
