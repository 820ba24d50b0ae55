/*
 * Drives the library grid through the whole app against the StandInRule server's Movies section.
 * It covers row-wise Down moves, loading the next page near the end of the grid, focus between the
 * top bar and the page, letter jumps and the genre filter. openMovies signs in, waits for the
 * sections list, then calls loadMovies and waits until the first page is in. Key input goes
 * through driver.press, which dispatches to the activity's window, and each step is awaited
 * against the view model's state.
 */
package dev.alvato.tv.ui

import android.view.KeyEvent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import dev.alvato.tv.Dest
import dev.alvato.tv.StandInRule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The library grid through MainActivity, AlvaToRoot and the view model against the stand-in's Movies section. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class LibraryScreenTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    @get:Rule(order = 2) val driver = AppDriver(standIn, compose)

    private fun openMovies() = driver.start(signedIn = true).also { vm ->
        driver.await { vm.state.value.sections.isNotEmpty() }
        vm.loadMovies()
        driver.await { vm.state.value.dest == Dest.Library && !vm.state.value.loading && vm.state.value.libraryItems.isNotEmpty() }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun downStepsByRowAndNearTheTailLoadsTheNextPage() {
        standIn.restartWith { data ->
            val items = data.getJSONArray("items")
            // Seventy extra movies in section 1 push the section past one 60-item page.
            for (i in 1..70) items.put(JSONObject().put("id", 9000 + i).put("type", "movie").put("section", "1").put("title", "Filler %03d".format(i)))
        }
        val vm = openMovies()
        assertEquals(60, vm.state.value.libraryItems.size)
        // Focus starts on the second poster, index 1, and Down keeps that column.
        compose.onNodeWithContentDescription(vm.state.value.libraryItems[1].title).requestFocus()
        // Down keeps the column; the twelfth lands on 49, within 12 of the loaded tail.
        for (row in 1..12) {
            driver.press(KeyEvent.KEYCODE_DPAD_DOWN)
            // With four posters per row, row 1 lands on index 5 and row 2 on index 9.
            driver.await { vm.state.value.libraryScrollIndex == 1 + 4 * row }
        }
        // A size of 75 means the next page arrived and the whole section is now loaded.
        driver.await { vm.state.value.libraryItems.size == 75 }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun moviesOpenedFromTheTopBarHoldsFocusAndTheFirstDownEntersThePage() {
        val vm = driver.start(signedIn = true)
        driver.await { vm.state.value.homeRows.isNotEmpty() }
        val movies = compose.onNodeWithContentDescription("Movies")
        movies.requestFocus()
        // Center on the Movies entry opens Library while focus stays on the entry.
        driver.press(KeyEvent.KEYCODE_DPAD_CENTER)
        driver.await { vm.state.value.dest == Dest.Library && !vm.state.value.loading }
        val searchChip = compose.onNode(hasText("Search") and hasTestTag("fgChip"))
        // Retries assertIsFocused inside await, because focus moves only once key handling
        // settles.
        val focused = { node: SemanticsNodeInteraction -> driver.await { runCatching { node.assertIsFocused() }.isSuccess } }
        focused(movies)
        driver.press(KeyEvent.KEYCODE_DPAD_DOWN)
        focused(searchChip)
        driver.press(KeyEvent.KEYCODE_DPAD_UP)
        focused(movies)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aLetterJumpLandsOnThatLetter() {
        val vm = openMovies()
        // Letters come with the title order, which "All" picks.
        compose.onNodeWithText("All").performClick()
        driver.await { vm.state.value.jumpLetters.isNotEmpty() }
        val bar = compose.onNodeWithTag("fgJumpBar")
        bar.requestFocus()
        // Allows at most 26 Downs and checks the label before each press, so the bar stops as soon
        // as it reads Jump to P.
        repeat(26) {
            if (runCatching { compose.onNodeWithContentDescription("Jump to P").assertExists() }.isFailure) bar.performKeyInput { pressKey(Key.DirectionDown) }
        }
        bar.performKeyInput { pressKey(Key.Enter) }
        // The jump to P focuses item 102.
        driver.await { vm.state.value.libraryFocusId == "102" }
        // The header names the poster that took focus.
        driver.await { runCatching { compose.onNodeWithText("Paper Lanterns").assertExists() }.isSuccess }
    }

    @Test
    fun theGenreFilterNarrowsTheGrid() {
        val vm = openMovies()
        compose.onNodeWithText("Genre").performClick()
        driver.await { runCatching { compose.onNodeWithText("Comedy").assertExists() }.isSuccess }
        compose.onNodeWithText("Comedy").performClick()
        driver.await { vm.state.value.genreId != null && !vm.state.value.loading }
        // Comedy narrows the grid to a single movie.
        assertEquals(listOf("Midnight Recipe"), vm.state.value.libraryItems.map { it.title })
        compose.onNodeWithContentDescription("Midnight Recipe").assertExists()
        compose.onNodeWithContentDescription("Paper Lanterns").assertDoesNotExist()
    }
}
