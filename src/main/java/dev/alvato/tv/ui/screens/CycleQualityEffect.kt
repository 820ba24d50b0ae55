package dev.alvato.tv.ui.screens

import dev.alvato.tv.AlvaToApp
import dev.alvato.tv.data.QualityPresets
import kotlinx.coroutines.CoroutineScope

/**
 * Cycle to the next preferred playback quality. Wraps around the
 * end of [QualityPresets.all].
 */
internal class CycleQualityEffect(
    private val app: AlvaToApp,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val all = QualityPresets.all
        val cur = app.prefs.playQualityId()
        // An unknown stored id gives -1, raised to 0, so the cycle goes on to the second preset.
        val idx = all.indexOfFirst { it.id == cur }.coerceAtLeast(0)
        // With four presets, index 3 wraps to 0.
        val next = all[(idx + 1) % all.size]
        app.prefs.setPlayQualityId(next.id)
    }
}
