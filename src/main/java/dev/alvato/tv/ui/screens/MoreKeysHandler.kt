/*
 * Maps a wrapped key event to a consumed flag: invoke unwraps field a and hands it to onKeyEvent.
 * Events failing the initial check return false. For the first key, the PlayerOverlay lambda is
 * called with false and then j0.y_2.a with playFocus. For the second key, nothing else runs.
 */
package dev.alvato.tv.ui.screens

import android.view.KeyEvent
import n.A_2

internal class MoreKeysHandler(
    private val animatedVisibilityScope: A_2,
    private val expandedDelegate: Q.i0_2,
    private val playFocus: j0.y_2,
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
            // Collapse and return focus to the play button
            `PlayerOverlay$lambda$113$lambda$57`(expandedDelegate, false)
            // A throwable from the focus call goes to s.b0_2.g, and the key still counts as
            // consumed.
            try {
                j0.y_2.a(playFocus)
            } catch (t: Throwable) {
                s.b0_2.g(t)
            }
        } else if (!w0.a_2.a(key, w0.a_2.e)) {
            consumed = false
        }
        return consumed
    }
}
