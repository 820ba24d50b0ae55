/*
 * Draws a narrow vertical letter bar for D-pad navigation that lets the user jump to a letter
 * section. The letters that can be jumped to come from JumpIndex.available(counts); whether the
 * bar has focus and which letter is highlighted are kept as local Compose state. Up and Down move
 * the highlight through JumpIndex.step, Center or Enter passes the highlighted letter to onJump,
 * and Left calls onLeft. When the bar gains focus, the highlight is seeded from initial, then from
 * the first available letter, then from index 0.
 */
package dev.alvato.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text
import dev.alvato.tv.data.JumpIndex

@Composable
fun FgJumpBar(
    counts: List<Pair<String, Int>>,
    focusRequester: FocusRequester,
    onJump: (String) -> Unit,
    onLeft: () -> Unit,
    modifier: Modifier = Modifier,
    initial: String? = null,
) {
    // Keyed on counts, so this is recomputed only when counts changes; letters that are not
    // contained in it are drawn dimmed and ignored by Enter.
    val available = remember(counts) { JumpIndex.available(counts) }
    var focused by remember { mutableStateOf(false) }
    // Index into letters, not into available; -1 means nothing is highlighted, and the semantics
    // block and the row styling both treat a negative value as no highlight.
    var selected by remember { mutableIntStateOf(-1) }
    val letters = JumpIndex.LETTERS

    fun handleKey(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) {
            // Consume the other events of the keys handled on key down
            return when (event.key) {
                // Right is listed here too, so every event for that key is swallowed, matching its
                // key-down branch.
                Key.DirectionUp,
                Key.DirectionDown,
                Key.DirectionLeft,
                Key.DirectionRight,
                Key.DirectionCenter,
                Key.Enter,
                Key.NumPadEnter,
                -> true
                else -> false
            }
        }
        when (event.key) {
            Key.DirectionUp -> {
                // The stepped index comes entirely from JumpIndex.step, including how it treats -1
                // and the ends of the list.
                selected = JumpIndex.step(available, selected, -1)
                return true
            }
            Key.DirectionDown -> {
                selected = JumpIndex.step(available, selected, 1)
                return true
            }
            Key.DirectionLeft -> {
                // The event is consumed after the callback, so moving focus out of the bar is left
                // to the caller.
                onLeft()
                return true
            }
            // Consumed with no action so focus cannot leave the bar to the right.
            Key.DirectionRight -> return true
            Key.DirectionCenter,
            Key.Enter,
            Key.NumPadEnter,
            -> {
                // selected may still be -1, or may point at a letter that stopped being available
                // after counts changed; in either case the key is consumed and nothing happens.
                if (selected >= 0 && selected < letters.size && available.contains(letters[selected])) {
                    onJump(letters[selected])
                }
                return true
            }
            else -> return false
        }
    }

    Box(
        modifier = modifier
            .width(30.dp)
            .fillMaxHeight()
            .testTag("fgJumpBar")
            .semantics {
                // The highlighted letter is announced only while focused, because the highlight is
                // only drawn then.
                contentDescription = if (focused && selected >= 0) {
                    "Jump to ${letters[selected]}"
                } else {
                    "A to Z"
                }
            }
            .focusRequester(focusRequester)
            .onFocusChanged { state ->
                focused = state.isFocused
                // Reseeds only on gaining focus when there is no highlight or the old letter is no
                // longer available, so a valid position survives focus loss. For example, with
                // initial "M" unavailable, it falls back to the first available letter; if none is
                // available it uses 0, where Enter then does nothing.
                if (state.isFocused && (selected < 0 || !available.contains(letters[selected]))) {
                    val initIndex =
                        initial?.let { name -> letters.indexOf(name).takeIf { it >= 0 && available.contains(letters[it]) } }
                            ?: letters.indexOfFirst { available.contains(it) }.takeIf { it >= 0 }
                            ?: 0
                    selected = initIndex
                }
            }
            .onKeyEvent { handleKey(it) }
            .focusable()
            .padding(vertical = 4.dp)
            .background(Color(if (focused) 0x33FFFFFF else 0x1AFFFFFF), RoundedCornerShape(15.dp))
            .border(
                1.dp,
                if (focused) Color(0x998FE3FF) else Color(0x22FFFFFF),
                RoundedCornerShape(15.dp),
            ),
    ) {
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Every row gets weight(1f), so all letters share the bar height equally whether or
            // not they are available.
            letters.forEachIndexed { index, letter ->
                val isSelected = focused && index == selected
                val enabled = available.contains(letter)
                val rowModifier = Modifier
                    .width(22.dp)
                    .weight(1f)
                    .then(if (isSelected) Modifier.background(Color.White, RoundedCornerShape(8.dp)) else Modifier)
                Box(modifier = rowModifier, contentAlignment = Alignment.Center) {
                    Text(
                        text = letter,
                        maxLines = 1,
                        style = FgType.meta.copy(
                            color = when {
                                // Selected text is dark for contrast on the white background; the
                                // other rows are bright or faint depending on availability.
                                isSelected -> Color(0xFF0C0B20)
                                enabled -> Color(0xE6FFFFFF)
                                else -> Color(0x40FFFFFF)
                            },
                            fontSize = 10.sp,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                            textAlign = TextAlign.Center,
                            lineHeight = 11.sp,
                        ),
                    )
                }
            }
        }
    }
}
