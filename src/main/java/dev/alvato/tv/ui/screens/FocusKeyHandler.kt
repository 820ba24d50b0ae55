/*
 * Turns key events into manual lyric scrolling. Two key codes push the shared holdUntil timestamp
 * six seconds ahead, which pauses scrollToActiveLine and awaitHoldThenScroll, and launch a nudge
 * in scope. Two other key codes are consumed with no action.
 */
package dev.alvato.tv.ui.screens

import android.view.KeyEvent

internal class FocusKeyHandler(
    private val scope: S2.B_2,
    private val holdUntil: Q.i0_2,
    private val listState: y.y_2,
) : H2.c_2 {

    override fun invoke(p1: Any?): Any? = handleKeyEvent((p1 as w0.b_2).a)

    fun handleKeyEvent(event: KeyEvent): Boolean {
        return w0.c_2.b(w0.c_2.d(event), 2) && when {
            w0.a_2.a(w0.c_2.a(event.keyCode), w0.a_2.d) || w0.a_2.a(w0.c_2.a(event.keyCode), w0.a_2.e) -> {
                // Manual scrolling pauses the automatic follow for six seconds.
                setLyricsHoldUntil(holdUntil, System.currentTimeMillis() + 6000L)
                // The key matched by d gives -150 and the other gives 150, which nudgeLyricsFocus
                // doubles to ±300.
                val dy = if (w0.a_2.a(w0.c_2.a(event.keyCode), w0.a_2.d)) -150f else 150f
                S2.E_2.m(scope, null, null, { nudgeLyricsFocus(listState, dy) }, 3)
                true
            }
            w0.a_2.a(w0.c_2.a(event.keyCode), w0.a_2.f) || w0.a_2.a(w0.c_2.a(event.keyCode), w0.a_2.g) -> true
            else -> false
        }
    }
}
