/*
 * A content-type function that returns null for any input.
 */
package dev.alvato.tv.ui.screens

object DefaultContentType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Nothing? = null
}
