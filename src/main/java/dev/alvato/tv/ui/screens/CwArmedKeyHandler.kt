package dev.alvato.tv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

/**
 * Swallows a first group of keys outright. A second group passes through only after a
 * fresh key-down has armed the handler, so a key still held when the menu opened is ignored.
 */
internal class CwArmedKeyHandler(
    private val armed: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val native = event.nativeKeyEvent
        val keyCode = Key(native.keyCode)
        return when {
            // These keys are always consumed, whatever the event type.
            keyCode == Key.d ||
                keyCode == Key.e ||
                keyCode == Key.f ||
                keyCode == Key.g ||
                keyCode == Key.C -> true
            keyCode == Key.h ||
                keyCode == Key.r ||
                keyCode == Key.F -> {
                when {
                    event.type == KeyEventType.KeyDown -> {
                        // An auto-repeat key-down while unarmed comes from a key held since before
                        // the menu opened, so it is consumed and does not arm.
                        if (!armed.value && native.repeatCount > 0) return true
                        armed.value = true
                        false
                    }
                    // Key-ups and other events of this group pass only once armed.
                    armed.value -> false
                    else -> true
                }
            }
            else -> false
        }
    }
}
