/*
 * Maps a wrapped key event to a consumed flag after the same initial check as its sibling
 * handlers. The first key calls j0.y_2.a with scrubFocus, the second calls the PlayerOverlay
 * lambda with true, and any other key is left unconsumed.
 */
package dev.alvato.tv.ui.screens

import android.view.KeyEvent
import w.x_2

internal class RowKeysHandler(
    private val columnScope: x_2,
    private val scrubFocus: j0.y_2,
    private val expandedDelegate: Q.i0_2,
) : Function1<w0.b_2, Boolean> {
    override fun invoke(keyEvent: w0.b_2): Boolean = onKeyEvent(keyEvent.a)

    fun onKeyEvent(it: KeyEvent): Boolean {
        if (!w0.c_2.b(w0.c_2.d(it), 2)) {
            return false
        }
        val key = w0.c_2.a(it.keyCode)
        val isFirstKey = w0.a_2.a(key, w0.a_2.d)
        var consumed = true
        if (isFirstKey) {
            // A throwable is passed to s.b0_2.g, and the key is still reported as consumed.
            try {
                j0.y_2.a(scrubFocus)
            } catch (t: Throwable) {
                s.b0_2.g(t)
            }
        } else if (w0.a_2.a(key, w0.a_2.e)) {
            `PlayerOverlay$lambda$113$lambda$57`(expandedDelegate, true)
        } else {
            consumed = false
        }
        return consumed
    }
}
