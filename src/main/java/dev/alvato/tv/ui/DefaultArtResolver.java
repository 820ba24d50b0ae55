package dev.alvato.tv.ui;

import dev.alvato.tv.data.PlexRepository;

/** Turns art paths into photo-transcode URLs of the server the repository is bound to. */
public final class DefaultArtResolver implements ArtResolver {
   private final PlexRepository plex;

   public DefaultArtResolver( final PlexRepository plex ) {
      this.plex = plex;
   }

   @Override
   public final Object model( final String path, final int widthPx, final int heightPx ) {
      // Sizes are passed on unchecked; null until a server and token are bound.
      return plex.thumbUrl( path, widthPx, heightPx );
   }
}
