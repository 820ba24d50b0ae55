/*
 * Consumes only the second of the two keys its siblings test, after the same event check, and
 * calls j0.y_2.a with playFocus. Every other event, the first key included, returns false and
 * stays unconsumed.
 */
package dev.alvato.tv.ui.screens

import android.view.KeyEvent
import w.f0_2

internal class SkipKeyHandler(
    private val rowScope: f0_2,
    private val playFocus: j0.y_2,
) : Function1<w0.b_2, Boolean> {
    override fun invoke(keyEvent: w0.b_2): Boolean = onKeyEvent(keyEvent.a)

    fun onKeyEvent(it: KeyEvent): Boolean {
        val consumed: Boolean
        if (w0.c_2.b(w0.c_2.d(it), 2) && w0.a_2.a(w0.c_2.a(it.keyCode), w0.a_2.e)) {
            try {
                j0.y_2.a(playFocus)
            } catch (t: Throwable) {
                s.b0_2.g(t)
            }
            consumed = true
        } else {
            consumed = false
        }
        return consumed
    }
}
