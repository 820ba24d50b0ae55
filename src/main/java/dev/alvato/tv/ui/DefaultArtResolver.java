package dev.alvato.tv.ui;

public final class DefaultArtResolver implements ArtResolver {
   @Override
   public final Object model( final String path, final int widthPx, final int heightPx ) {
      // The delegate takes width and height before the path, unlike this method. Sizes are passed
      // on unchecked.
      return ArtKt.modelOrNull( widthPx, heightPx, path );
   }
}
