package dev.alvato.tv.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.Dest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The music screens through the app: library grid, artist and album pages, Now Playing and the mini pill. */
@RunWith(RobolectricTestRunner::class)
class MusicScreensTest : AppRun() {
    private val AppViewModel.st get() = state.value

    private fun openMusic(): AppViewModel = start(signedIn = true).also { vm ->
        vm.loadMusic()
        await { vm.st.dest == Dest.Music && vm.st.musicArtists.size == 2 && !vm.st.musicLoading }
    }

    @Test
    fun musicOpensOnArtistsFromTheServerAndPages() {
        val vm = openMusic()
        val (first, second) = vm.st.musicArtists.map { it.title }
        compose.onNodeWithText(first).assertExists()
        compose.onNodeWithText(second).assertExists()
        // With one artist loaded and more on the server, focusing the last cell pages in the rest.
        vm.replaceStateForTest { it.copy(musicArtists = it.musicArtists.take(1), musicExhausted = false) }
        await { compose.onAllNodes(androidx.compose.ui.test.hasText(second)).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText(first).performSemanticsAction(SemanticsActions.RequestFocus)
        await { vm.st.musicArtists.size == 2 }
        compose.onNodeWithText(second).assertExists()
    }
}
