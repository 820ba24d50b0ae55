package dev.alvato.tv.ui;

/**
 * Maps an art path and a target size in pixels to an image model.
 */
public interface ArtResolver {
    /**
     * Returns Object, so callers must accept whatever model type the implementation builds.
     */
    Object model( final String path, final int widthPx, final int heightPx );
}
