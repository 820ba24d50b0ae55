/*
 * Focus-properties callback that hands the mic's focus requester to the given properties.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

internal class FocusPropertiesMic(private val micFocus: FocusRequester) :
    Function1<FocusProperties, Unit> {
    override fun invoke(p1: FocusProperties) {
        p1.i(micFocus)
    }
}
