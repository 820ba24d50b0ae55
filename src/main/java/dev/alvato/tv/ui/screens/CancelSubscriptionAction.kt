/*
 * Click handler that passes the subscription's id to the cancel callback.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.live.LiveSubscription

internal class CancelSubscriptionAction(
    private val onCancelSub: (String) -> Unit,
    private val sub: LiveSubscription,
) : () -> Unit {
    override fun invoke() = onCancelSub(sub.id)
}
