package dev.alvato.tv.ui

import androidx.compose.ui.focus.FocusRequester

/**
 * What [MiniPlayerHost] provides through [LocalMiniPlayer] while the mini-player pill is shown:
 * the pill's focus requester, the nav focus requester handed to the pill, and the pill's open action.
 */
class MiniPlayerLink(
    val pill: FocusRequester, val nav: FocusRequester,
    val onOpen: () -> Unit,
)
