/*
 * Click callback that sets the model's search scope to its fixed key.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.AppViewModel

internal class SetScopeAction(private val model: AppViewModel, private val key: String) :
    () -> Unit {
    override fun invoke() {
        model.setSearchScope(key)
    }
}
