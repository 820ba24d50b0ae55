/*
 * Calls onPanelOpenChange(false) when the owning effect is disposed, so a removed panel is
 * reported closed.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.runtime.DisposableEffectResult

class PanelOpenDisposable(private val onPanelOpenChange: (Boolean) -> Unit) : DisposableEffectResult {
    override fun dispose() {
        onPanelOpenChange.invoke(false)
    }
}
