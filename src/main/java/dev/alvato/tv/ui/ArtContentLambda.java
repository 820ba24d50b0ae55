/*
 * Captures the arguments of one of three ArtKt composable calls so the call can be replayed later
 * with a composer and an Integer. Kinds 0 and 1 take a path list plus a content function and reach
 * updateCoverImage or recomposeCoverImage. Kind 2 takes a single path plus a second String and
 * reaches recomposeAsyncImage. The stored values pass through untouched; only composer and force
 * come from the caller.
 */
package dev.alvato.tv.ui;

import C0.h_2;

import Q.Composer;

import e0.p_2;

import java.util.List;

public final class ArtContentLambda implements H2.Function2 {
   public final int kind;
   // A list of paths for kinds 0 and 1, a single path for kind 2.
   public final Object source;
   public final int widthPx;
   public final int heightPx;
   public final p_2 modifier;
   // Content lambda for kinds 0 and 1, a second path for kind 2.
   public final Object extra;
   public final h_2 contentScale;
   public final int changed;
   public final int defaults;

   /**
    * Kind must be 0 or 1 here, because any other value sends the List source into the String casts
    * of the kind 2 branch.
    */
   public ArtContentLambda( final List source, final int widthPx, final int heightPx, final p_2 modifier, final h_2 contentScale, final H2.Function2 content, final int changed, final int defaults, final int kind ) {
      this.kind = kind;
      this.source = source;
      this.widthPx = widthPx;
      this.heightPx = heightPx;
      this.modifier = modifier;
      this.contentScale = contentScale;
      this.extra = content;
      this.changed = changed;
      this.defaults = defaults;
   }

   /**
    * Kind is fixed at 2, which matches the String casts in invoke.
    */
   public ArtContentLambda( final String source, final int widthPx, final int heightPx, final p_2 modifier, final String extra, final h_2 contentScale, final int changed, final int defaults ) {
      this.kind = 2;
      this.source = source;
      this.widthPx = widthPx;
      this.heightPx = heightPx;
      this.modifier = modifier;
      this.extra = extra;
      this.contentScale = contentScale;
      this.changed = changed;
      this.defaults = defaults;
   }

   @Override
   public final Object invoke( final Object composer, final Object force ) {
      switch (this.kind) {
         case 0:
            return ArtKt.updateCoverImage( (List)this.source, this.widthPx, this.heightPx, this.modifier, this.contentScale, (H2.Function2)this.extra, this.changed, this.defaults, (Composer)composer, (Integer)force );
         case 1:
            return ArtKt.recomposeCoverImage( (List)this.source, this.widthPx, this.heightPx, this.modifier, this.contentScale, (H2.Function2)this.extra, this.changed, this.defaults, (Composer)composer, (Integer)force );
         default:
            // Unlike kinds 0 and 1, this call passes extra before contentScale.
            return ArtKt.recomposeAsyncImage( (String)this.source, this.widthPx, this.heightPx, this.modifier, (String)this.extra, this.contentScale, this.changed, this.defaults, (Composer)composer, (Integer)force );
      }
   }
}
