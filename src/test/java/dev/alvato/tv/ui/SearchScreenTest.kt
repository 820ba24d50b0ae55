/*
 * Drives Search through MainActivity against the StandIn library, entering queries either on the
 * app's on-screen keys or through a search intent. shown turns assertExists into a Boolean, so it
 * can sit inside await conditions. typeSearch opens Search, waits for the Q key, clicks each
 * letter's key, and waits until the view model holds the whole query with loading over.
 */
package dev.alvato.tv.ui

import android.app.SearchManager
import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.Dest
import dev.alvato.tv.MainActivity
import dev.alvato.tv.StandInRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Search through MainActivity, AlvaToRoot and the view model against the stand-in's library. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SearchScreenTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    @get:Rule(order = 2) val driver = AppDriver(standIn, compose)

    /**
     * runCatching catches the assertion error for a missing node and yields false.
     */
    private fun shown(text: String, description: Boolean = false) = runCatching {
        (if (description) compose.onNodeWithContentDescription(text) else compose.onNodeWithText(text)).assertExists()
    }.isSuccess

    /** Opens Search and types [query] on the on-screen keys; the search runs after the typing pause. */
    private fun typeSearch(query: String): AppViewModel = driver.start(signedIn = true).also { vm ->
        vm.openSearch("all")
        driver.await { vm.state.value.dest == Dest.Search && shown("Q") }
        // The top bar's profile entry may show the user's initial too.
        query.forEach { compose.onNode(hasText(it.uppercase()) and !hasContentDescription("Profile")).performClick() }
        // The keys are labelled in capitals, yet searchQuery must equal the lowercase query, so
        // each key press enters a lowercase letter.
        driver.await { vm.state.value.searchQuery == query && !vm.state.value.loading }
    }

    @Test
    fun aTitleSearchShowsItAndOpensIt() {
        val vm = typeSearch("orbit")
        // Results are found by content description, so posters match by the description that
        // carries their title.
        driver.await { shown("Orbit Returns", description = true) }
        compose.onNodeWithContentDescription("Orbit Returns").performClick()
        // Orbit Returns has id 105 in the server's data.
        driver.await { vm.state.value.dest == Dest.Detail && vm.state.value.detail?.id == "105" }
    }

    @Test
    fun aQueryWithNoMatchShowsTheEmptyState() {
        typeSearch("zq")
        driver.await { shown("No results for \"zq\"") }
    }

    @Test
    fun aSearchIntentsQueryAppearsInTheFieldWithItsResults() {
        // The query has a space on each side. shown matches whole texts, so the field showing
        // "orbit" means the spaces were trimmed; the StandIn search, which ignores case, also
        // yields The Quiet Orbit.
        val search = Intent(Intent.ACTION_SEARCH).setClass(driver.app, MainActivity::class.java).putExtra(SearchManager.QUERY, " orbit ")
        val vm = driver.start(search, signedIn = true)
        driver.await { vm.state.value.dest == Dest.Search && shown("orbit") && shown("The Quiet Orbit", description = true) }
    }
}
