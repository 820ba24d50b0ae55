package dev.alvato.tv.ui.screens

// Follows the active line unless a manual scroll is still being held.
internal suspend fun S2.B_2.scrollToActiveLine(isSynced: Boolean, active: Int, listState: y.y_2, holdUntil: Q.i0_2) {
    // Unsynced lyrics or a negative active index never trigger a scroll.
    if (!isSynced || active < 0) return
    if (System.currentTimeMillis() < lyricsHoldUntil(holdUntil)) return
    listState.f(active)
}
