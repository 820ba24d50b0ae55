/*
 * Sets the shared query state to the given term, then asks the model to search for that same term.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.runtime.MutableState
import dev.alvato.tv.AppViewModel

internal class ClearSearchAction(private val term: String, private val model: AppViewModel, private val queryDelegate: MutableState<String>) : () -> Unit {
        override fun invoke() {
            queryDelegate.value = term
            model.search(term)
        }
    }
