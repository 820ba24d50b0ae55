/*
 * Runs the whole app under Robolectric on a landscape television-sized screen and checks start-up
 * routing, Home, its shelf menus, the top bar and the error panel against the StandInRule server.
 * Each test starts through AppDriver.start, which clears saved prefs and, when signedIn is set,
 * saves the server's token first. Tests then wait with driver.await, which advances both the
 * compose clock and the main looper until a condition holds, rather than sleeping. Input arrives
 * as direct calls into the activity (onKeyDown, the back dispatcher), as semantics actions and key
 * presses on compose nodes, and as touch gestures. Assertions read both the view model's state and
 * the rendered semantics tree.
 */
package dev.alvato.tv.ui

import android.app.SearchManager
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToNode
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
import dev.alvato.tv.ui.screens.CwRemoveLabel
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
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.input.key.Key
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
    /**
     * JUnit treats lower order as outer, so the server rule wraps the compose rule, which wraps
     * the driver; the driver's after() therefore closes the activity while both others are still
     * up.
     */
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    @get:Rule(order = 2) val driver = AppDriver(standIn, compose)
    private val app get() = driver.app

    @Test
    fun firstStartShowsACodeAndLinkingItOpensHome() {
        val vm = driver.start()
        driver.await { vm.state.value.pinCode != null }
        val code = vm.state.value.pinCode!!
        // onNodeWithText matches whole text nodes, so some node must hold exactly the code's first
        // four characters.
        compose.onNodeWithText(code.take(4)).assertExists()
        // The link happens on the server side only and nothing in the app is pressed, so reaching
        // Home depends on the view model alone.
        standIn.linkPin(code)
        driver.await { vm.state.value.dest == Dest.Home }
        compose.onNodeWithText(code.take(4)).assertDoesNotExist()
    }

    @Test
    fun savedSessionOpensHomeAndMenuOpensTheReport() {
        val vm = driver.start(signedIn = true)
        assertEquals(Dest.Home, vm.state.value.dest)
        // Calls onKeyDown directly with a Menu event, so the activity's own key handler is reached
        // without window dispatch.
        driver.scenario.onActivity { it.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)) }
        driver.await { vm.state.value.dest == Dest.Report }
    }

    @Test
    fun searchIntentOpensSearchWithItsQuery() {
        val search = Intent(Intent.ACTION_SEARCH).setClass(app, MainActivity::class.java).putExtra(SearchManager.QUERY, " orbit ")
        val vm = driver.start(search, signedIn = true)
        // The query was sent padded with spaces, and the state must hold it trimmed.
        driver.await { vm.state.value.dest == Dest.Search && vm.state.value.searchQuery == "orbit" }
    }

    @Test
    fun playLinkOpensDetail() {
        val vm = driver.start(Intent(Intent.ACTION_VIEW, Uri.parse("alvato://play/101?play=0")).setClass(app, MainActivity::class.java), signedIn = true)
        // The link's path segment 101 must end up as the open detail's id.
        driver.await { vm.state.value.dest == Dest.Detail && vm.state.value.detail?.id == "101" }
    }

    @Test
    fun backAtHomeAsksToExit() {
        val vm = driver.start(signedIn = true)
        // Waiting for updateAvailable as well ensures the update prompt is up before Later is
        // clicked.
        driver.await { vm.state.value.dest == Dest.Home && vm.state.value.updateAvailable != null }
        // The stand-in offers an update; its prompt takes focus until Later.
        compose.onNodeWithText("Later").performClick()
        // The first Back takes focus to the top of Home; the next one asks to leave.
        driver.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Lets the first Back's focus move settle, so the check below sees its result.
        compose.waitForIdle()
        compose.onNodeWithTag("fgExitDialog").assertDoesNotExist()
        driver.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        compose.onNodeWithTag("fgExitDialog").assertExists()
        // The exit dialog sits over Home without changing dest.
        assertEquals(Dest.Home, vm.state.value.dest)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun homeShowsServerRowsAndEnterOnACardOpensIt() {
        val vm = driver.start(signedIn = true)
        driver.await { vm.state.value.homeRows.size >= 2 }
        compose.onNodeWithText("Continue Watching").assertExists()
        // The first scrolling node is taken as the Home list, and scrolling it to the row title
        // composes that row.
        compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText("Recently Added Movies"))
        // Requiring a scrolling ancestor leaves out clickable nodes outside the lists; index 0 is
        // the first match in tree order.
        val card = compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasScrollAction()))[0]
        card.performSemanticsAction(SemanticsActions.RequestFocus)
        // The card is opened by an Enter key press after RequestFocus, which exercises its key
        // handling rather than a click.
        card.performKeyInput { pressKey(Key.Enter) }
        // Any destination other than Home passes, since the item's type decides where it opens.
        driver.await { vm.state.value.dest != Dest.Home }
    }

    @Test
    fun removeFromContinueWatchingThroughTheCardMenu() {
        val vm = driver.start(signedIn = true)
        driver.await { vm.state.value.homeRows.isNotEmpty() }
        // The first row's items before removal; the long-pressed card is checked against
        // before[0].
        val before = vm.state.value.homeRows.first().items
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasScrollAction()))[0].performTouchInput { longClick() }
        compose.onNodeWithTag(CwMenuTestTag).assertExists()
        compose.onNodeWithText(CwRemoveLabel).performClick()
        driver.await { vm.state.value.homeRows.first().items.none { it.id == before[0].id } }
        compose.onNodeWithTag(CwMenuTestTag).assertDoesNotExist()
        // Reads the continue-watching hub from the server over the rule's own HTTP client, so the
        // removal is confirmed on the server and not only in state.
        val listed = standIn.http.newCall(Request.Builder().url("${standIn.server.base}/hubs/continueWatching?X-Plex-Token=${standIn.server.accessToken}").build()).execute().use { it.body!!.string() }
        assertFalse(listed.contains("\"ratingKey\":\"${before[0].id}\""))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun removeFromOnDeckWithTheMenuKeyMovesFocusToTheNextShelf() {
        val vm = driver.start(signedIn = true)
        driver.await { vm.state.value.homeRows.any { it.title == "On Deck" } }
        // Harbor Lights must be On Deck's only card, because the await below needs the whole shelf
        // gone after this one removal.
        val card = compose.onAllNodes(hasContentDescription("Harbor Lights") and hasClickAction())[0]
        card.performSemanticsAction(SemanticsActions.RequestFocus)
        // Menu on a focused card opens the same remove menu that the long press opens above.
        card.performKeyInput { pressKey(Key.Menu) }
        compose.onNodeWithText(CwRemoveLabel).performClick()
        driver.await { vm.state.value.homeRows.none { it.title == "On Deck" } }
        // The emptied shelf's place goes to the next shelf, whose first card takes focus.
        driver.await { compose.onAllNodes(isFocused() and hasContentDescription("Orbit Returns")).fetchSemanticsNodes().isNotEmpty() }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun recentTvShowsOneCardPerShowAndAMusicAlbumOpensItsAlbum() {
        val vm = driver.start(signedIn = true)
        driver.await { vm.state.value.homeRows.any { it.square } }
        val list = compose.onAllNodes(hasScrollAction())[0]
        list.performScrollToNode(hasText("Recently Added TV"))
        // New Keeper is an episode title, so finding no node that contains it means the TV shelf
        // lists shows rather than their episodes.
        compose.onAllNodes(hasText("New Keeper", substring = true)).assertCountEquals(0)
        list.performScrollToNode(hasText("Recently Added Music"))
        // The unmerged tree is needed because a clickable card merges its children, which hides
        // the fgArtSquare tag in the merged tree.
        val album = compose.onAllNodes(hasClickAction() and hasAnyDescendant(hasTestTag("fgArtSquare")), useUnmergedTree = true)[0]
        album.performSemanticsAction(SemanticsActions.RequestFocus)
        album.performKeyInput { pressKey(Key.Enter) }
        driver.await { vm.state.value.dest == Dest.Album }
    }

    @Test
    fun eachTopBarEntryOpensItsDestination() {
        var vm = driver.start(signedIn = true)
        driver.await { vm.state.value.homeRows.isNotEmpty() }
        // Finds the clock by the shape of its text: any text node matching a 12-hour time such as
        // 9:05 PM.
        compose.onNode(SemanticsMatcher("the clock") { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex("\\d{1,2}:\\d{2} [AP]M").matches(it.text) } }).assertExists()
        // Clicking Home while already on Home is observed through homeScrollTop rising above zero,
        // not through dest.
        compose.onNode(hasText("Home") and hasClickAction()).performClick()
        driver.await { vm.homeScrollTop.value > 0 }
        // Movies and TV Shows both lead to Library, and Profile leads to About.
        for ((label, dest) in listOf("Search" to Dest.Search, "Movies" to Dest.Library, "TV Shows" to Dest.Library, "Live TV" to Dest.Live,
            "Music" to Dest.Music, "Settings" to Dest.Settings, "Profile" to Dest.About)) {
            // Each entry from a fresh Home, with the bar shown at the top.
            driver.scenario.close()
            // start clears prefs and signs in again, so every entry is tried from the same state.
            vm = driver.start(signedIn = true)
            // An entry may be an icon with a content description or a text label, and the
            // TopBarTestTag ancestor keeps matches inside the bar.
            val entry = (hasContentDescription(label) or hasText(label)) and hasClickAction() and hasAnyAncestor(hasTestTag(TopBarTestTag))
            // The bar may compose after launch, so the entry is awaited before it is clicked.
            driver.await { compose.onAllNodes(entry).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(entry).performClick()
            driver.await { vm.state.value.dest == dest }
        }
    }

    @Test
    fun serverErrorShowsTheErrorPanelAndRetryReloads() {
        // The server fails from the very first load.
        standIn.server.down = true
        val vm = driver.start(signedIn = true)
        driver.await { vm.state.value.error != null }
        // The server is restored before Retry, so the reload can succeed and fill homeRows.
        standIn.server.down = false
        compose.onNodeWithText("Retry").performClick()
        driver.await { vm.state.value.homeRows.isNotEmpty() }
        compose.onNodeWithText("Retry").assertDoesNotExist()
    }
}
