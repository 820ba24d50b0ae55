package dev.alvato.tv

import dev.alvato.tv.diag.DiagLog
import dev.alvato.tv.update.UpdateChecker
import kotlinx.coroutines.flow.update

/**
 * Downloads the offered update, reporting its progress as updateProgress (0..1), and hands the APK
 * to the installer. A failure is logged and clears the progress, so the prompt can start it again.
 */
internal suspend fun runUpdateDownload(vm: AppViewModel) {
    val offer = vm.state.value.updateAvailable ?: return
    vm._state.update { it.copy(updateProgress = 0f) }
    runCatching {
        UpdateChecker(vm.app).install(offer.apkUrl) { p -> vm._state.update { it.copy(updateProgress = p) } }
    }.onFailure { e ->
        DiagLog.w("update", "download: ${e.message}")
        vm._state.update { it.copy(updateProgress = null) }
    }
}
