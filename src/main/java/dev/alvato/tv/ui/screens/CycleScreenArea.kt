/*
 * Reads the saved screen-area name, steps it through TvSafe.fromName and TvSafe.next, and saves
 * the new name in lowercase.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.AlvaToApp
import dev.alvato.tv.ui.ScreenArea
import dev.alvato.tv.ui.TvSafe

suspend fun cycleScreenArea(app: AlvaToApp) {
    val area: ScreenArea = TvSafe.next(TvSafe.fromName(app.prefs.screenArea()))
    app.prefs.setScreenArea(area.name.lowercase())
}
