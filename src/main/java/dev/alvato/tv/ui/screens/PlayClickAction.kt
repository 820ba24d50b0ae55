package dev.alvato.tv.ui.screens

/** Click action: invokes the Up Next play callback with {@code index}. */
internal class PlayClickAction(
    private val onPlay: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    /**
     * The index is fixed when constructed, so a moved row needs a new instance.
     */
    override fun invoke() = onPlay(index)
}
