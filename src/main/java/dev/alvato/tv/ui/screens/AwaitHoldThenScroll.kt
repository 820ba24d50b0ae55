package dev.alvato.tv.ui.screens

// Waits until the manual-scroll hold has run out, then returns to the active line.
internal suspend fun S2.B_2.awaitHoldThenScroll(isSynced: Boolean, active: Int, listState: y.y_2, holdUntil: Q.i0_2) {
    // A zero hold means none was set, so nothing is awaited.
    if (lyricsHoldUntil(holdUntil) == 0L || !isSynced) return
    // Waits 50 ms past the hold end; the check below catches a hold extended meanwhile.
    S2.L_2.b(j3.m_2.m(lyricsHoldUntil(holdUntil) - System.currentTimeMillis()) + 50L)
    if (System.currentTimeMillis() < lyricsHoldUntil(holdUntil)) return
    if (active >= 0) listState.f(active)
}
