/*
 * Shows FgJumpBar on its own and drives it with key presses, checking its content description
 * along with the jumps and exits it reports through callbacks.
 */
package dev.alvato.tv.ui

import android.app.Application
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertContentDescriptionEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import dev.alvato.tv.ui.components.FgJumpBar
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JumpBarTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun stepsAmongAvailableLettersJumpsOnCenterAndLeavesOnLeft() {
        val events = mutableListOf<String>()
        compose.setContent {
            FgJumpBar(
                listOf("#" to 0, "A" to 3, "C" to 2, "M" to 1),
                FocusRequester(),
                onJump = { events += "jump $it" },
                onLeft = { events += "left" },
                initial = "C",
            )
        }
        val bar = compose.onNodeWithTag("fgJumpBar")
        // Unfocused, the bar reads as A to Z; once focused, it names the current letter, starting
        // from initial.
        bar.assertContentDescriptionEquals("A to Z")
        bar.requestFocus()
        bar.assertContentDescriptionEquals("Jump to C")
        // From C, the first Down reaches M; since M is the last letter, the second Down leaves the
        // bar there.
        bar.performKeyInput { pressKey(Key.DirectionDown); pressKey(Key.DirectionDown) }
        bar.assertContentDescriptionEquals("Jump to M")
        bar.performKeyInput {
            pressKey(Key.DirectionCenter)
            // From M, two Ups step to C and then to A, and Enter jumps just as Center does.
            pressKey(Key.DirectionUp); pressKey(Key.DirectionUp); pressKey(Key.Enter)
            // Right adds no event, while Left calls onLeft.
            pressKey(Key.DirectionRight); pressKey(Key.DirectionLeft)
        }
        assertEquals(listOf("jump M", "jump A", "left"), events)
    }
}
