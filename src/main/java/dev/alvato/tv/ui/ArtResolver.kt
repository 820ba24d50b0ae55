package dev.alvato.tv.ui

/**
 * Maps an art path and a target size in pixels to an image model.
 */
fun interface ArtResolver {
    /**
     * Returns Any?, so callers must accept whatever model type the implementation builds.
     */
    fun model(path: String?, width: Int, height: Int): Any?
}
