/*
 * Flips the saved autoplay-next preference by writing back its negated value.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.AlvaToApp

suspend fun toggleAutoplayNext(app: AlvaToApp) {
    app.prefs.setAutoplayNext(!app.prefs.autoplayNext())
}
