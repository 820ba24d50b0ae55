package dev.alvato.tv.ui.screens

import android.content.Context
import dev.alvato.tv.update.UpdateChecker
import kotlinx.coroutines.CoroutineScope

/**
 * Run the update check and prompt through [UpdateChecker].
 * Errors are swallowed.
 */
internal class CheckForUpdatesEffect(
    private val ctx: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // runCatching turns any throwable from the check into a discarded Result, so invoke always
        // returns normally.
        scope.runCatching {
            UpdateChecker(ctx).checkAndPrompt()
        }
    }
}
