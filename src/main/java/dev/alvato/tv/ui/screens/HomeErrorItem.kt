package dev.alvato.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import dev.alvato.tv.Dest
import dev.alvato.tv.UiState
import dev.alvato.tv.ui.components.ErrorPanel

/**
 * Error panel item of the home list.
 */
internal class HomeErrorItem(
    private val state: UiState,
    private val onRetryHome: () -> Unit,
    private val onGo: (Dest) -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
            // A stored error wins. Otherwise the panel explains that there are no rows yet.
            val message = state.error ?: "No Continue Watching or library rows yet. Try Retry."
            // Remembered on onGo so the report callback keeps its identity across recompositions.
            val onReportIssue = remember(onGo) { { openReport(onGo) } }
            ErrorPanel(
                message,
                onRetryHome,
                onReportIssue,
            )
    }

    private companion object {
        fun openReport(onGo: (Dest) -> Unit) {
            onGo(Dest.Report)
        }
    }
}
