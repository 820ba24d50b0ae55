/*
 * Passes listState and twice dy to s.y0_2.a, so the key handler's ±150 becomes ±300.
 */
package dev.alvato.tv.ui.screens

internal suspend fun S2.B_2.nudgeLyricsFocus(listState: y.y_2, dy: Float) {
    s.y0_2.a(listState, dy * 2f, o.d_2.g(0f, 7, null))
}
