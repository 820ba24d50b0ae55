/*
 * Turns a key press into an edit of the stored query, chosen by the key's exact label; "Clear" and
 * "Go" also call the model's search, with an empty query and with the trimmed query respectively.
 */
package dev.alvato.tv.ui.screens

import dev.alvato.tv.AppViewModel

/** Handles a press on an on-screen keyboard key. */
internal class ClearOrEditAction(
    private val label: String,
    private val model: AppViewModel,
    private val keyboard: F0.b1_2?,
    private val queryDelegate: Q.i0_2,
) : () -> Unit {
    override fun invoke() {
        // Dropping the last character of an empty query leaves it empty, and any label not matched
        // below is appended to the query verbatim.
        when (label) {
            "\u232b" -> setSearchQuery(queryDelegate, isSearchQuery(queryDelegate).dropLast(1))
            "\u2423" -> setSearchQuery(queryDelegate, isSearchQuery(queryDelegate) + " ")
            "Clear" -> {
                setSearchQuery(queryDelegate, "")
                model.search("")
            }
            "Go" -> {
                model.search(isSearchQuery(queryDelegate).trim())
                keyboard?.a()
            }
            else -> {
                setSearchQuery(queryDelegate, isSearchQuery(queryDelegate) + label)
            }
        }
    }
}
